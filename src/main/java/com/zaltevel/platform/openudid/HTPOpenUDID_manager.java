/*
 * Returns a per-install id: the first call makes a random UUID with hyphens removed, 32 hex
 * characters, and saves it in preferences; later calls return the saved value.
 */
package com.zaltevel.platform.openudid;

import android.content.Context;

import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPSharePreferenceUtils;

import java.util.UUID;

/**
 * OpenUDID：首次随机生成并保存，之后一直使用
 */
public class HTPOpenUDID_manager {

	private static final String PREF_KEY = "htp_openudid";

	/**
	 * Synchronized so two concurrent first calls cannot each save a different id; needs the
	 * context that init puts in HTPDataCenter.
	 */
	public static synchronized String getOpenUDID() {
		Context ctx = HTPDataCenter.getInstance().mContext;
		String id = HTPSharePreferenceUtils.loadString(ctx, PREF_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			HTPSharePreferenceUtils.saveString(ctx, PREF_KEY, id);
		}
		return id;
	}
}
