/*
 * Single shared store for platform state: HTPlatform.init fills the configuration fields, the
 * login entry points set the listeners and the user, and other classes read the context from here,
 * so it must be set before they run.
 */
package com.zaltevel.platform.common;

import android.content.Context;

import com.zaltevel.platform.api.HTPlatform.HTPlatformDirection;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPThirdPartyLoginListener;
import com.zaltevel.platform.model.HTPUser;

/**
 * 平台数据
 */
public class HTPDataCenter {

	private static HTPDataCenter mInstance;

	public Context mContext;
	public HTPlatformDirection mDirection;
	public String mAppKey;
	public String mSecretKey;
	public String mChannelId;
	public String mRegion;
	public String mLanguage;
	public String adviseId;

	public HTPLoginListener mLoginListener;
	public HTPThirdPartyLoginListener mThirdPartyLoginListener;
	/** 最近登录或注册的用户 */
	public HTPUser mUser;
	/** 服务器开放的登录方式 {"login_info":[{"id":1},…]} */
	public String mLoginType;

	/**
	 * Lazy, synchronized creation of the one instance.
	 */
	public static synchronized HTPDataCenter getInstance() {
		if (mInstance == null) {
			mInstance = new HTPDataCenter();
		}
		return mInstance;
	}
}
