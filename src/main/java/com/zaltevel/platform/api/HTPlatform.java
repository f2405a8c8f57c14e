/*
 * Entry point for platform account login. init copies the app configuration into the shared
 * HTPDataCenter, restores the last saved login-type JSON and refreshes it from the server in the
 * background. doLogin and doSwitchAccount then store the listener there and start a login activity
 * from the saved context, so init must run first. The static setters flip the debug and log
 * switches or store a third-party listener or user on the same data center.
 */
package com.zaltevel.platform.api;

import android.content.Context;
import android.content.Intent;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.activity.HTPQuickLoginActivity;
import com.zaltevel.platform.common.HTPConsts;
import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPLog;
import com.zaltevel.platform.common.HTPSharePreferenceUtils;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPRequestListener;
import com.zaltevel.platform.listener.HTPThirdPartyLoginListener;
import com.zaltevel.platform.model.HTPDBUser;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPHttpEntity;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.request.HTPBaseParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台账号登录入口
 */
public class HTPlatform {

	public enum HTPlatformDirection {
		Portrait, Landscape
	}

	/** 保存登录方式的键 */
	private static final String LOGIN_TYPE_KEY = "htp_login_type";

	private static HTPlatform mInstance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls share one object.
	 */
	public static synchronized HTPlatform getInstance() {
		if (mInstance == null) {
			mInstance = new HTPlatform();
		}
		return mInstance;
	}

	public void init(Context ctx, HTPlatformDirection direction, String appKey, String secretKey, String customChannelId, String region, String language) {
		final HTPDataCenter dc = HTPDataCenter.getInstance();
		dc.mContext = ctx;
		dc.mDirection = direction;
		dc.mAppKey = appKey;
		dc.mSecretKey = secretKey;
		dc.mChannelId = customChannelId;
		dc.mRegion = region;
		dc.mLanguage = language;
		// 先用上次保存的登录方式，服务器应答后更新
		dc.mLoginType = HTPSharePreferenceUtils.loadString(ctx, LOGIN_TYPE_KEY, "");
		// This parser's parseData returns the server's data object re-serialized as a string,
		// which arrives below as entity.object.
		new HTPBaseParser() {
			@Override
			protected Object parseData(JSONObject json) throws JSONException {
				return json.getJSONObject("data").toString();
			}
		}.get(HTPConsts.BASE_API_URL + "user/logintype", new HashMap<String, String>(), new HTPRequestListener() {
			@Override
			public void onFailed(HTPError error) {
				HTPLog.e("HTPlatform login types: " + error.message);
			}

			@Override
			public void onCompleted(HTPHttpEntity entity) {
				// Only errno 0 replaces the stored type and persists it for the next init;
				// failures keep the value loaded above.
				if (entity.isCompleted) {
					dc.mLoginType = (String) entity.object;
					HTPSharePreferenceUtils.saveString(dc.mContext, LOGIN_TYPE_KEY, dc.mLoginType);
				} else {
					HTPLog.e("HTPlatform login types: " + entity.message);
				}
			}
		});
	}

	public static void setDebugEnable(boolean enable) {
		HTPConsts.HTPlatformSDK_DEBUG = enable;
	}

	public static void setLogEnable(boolean enable) {
		HTPLog.mLogEnable = enable;
	}

	public static void setThirdPartyLoginListener(HTPThirdPartyLoginListener listener) {
		HTPDataCenter.getInstance().mThirdPartyLoginListener = listener;
	}

	/** Google、Facebook 登录后的游戏用户 id */
	public static void setUserIDForLoginFromGoogle(String userId) {
		// Replaces any current user with one carrying only the id; its other fields stay null.
		HTPUser user = new HTPUser();
		user.userId = userId;
		HTPDataCenter.getInstance().mUser = user;
	}

	/** 本机有登录过的账号时快速登录，否则打开登录界面 */
	public void doLogin(HTPLoginListener listener) {
		HTPDataCenter.getInstance().mLoginListener = listener;
		List<HTPDBUser> users = null;
		try {
			// A database error is logged and treated like having no saved accounts.
			users = HTPDBHelper.getInstance().query();
		} catch (Exception e) {
			HTPLog.e("HTPlatform query accounts: " + e);
		}
		// Example: one saved account opens quick login; none, or a failed query, opens the full
		// login screen.
		open(users == null || users.isEmpty() ? HTPPlatformLoginActivity.class : HTPQuickLoginActivity.class);
	}

	/** 切换账号：打开登录界面 */
	public void doSwitchAccount(HTPLoginListener listener) {
		HTPDataCenter.getInstance().mLoginListener = listener;
		// Always shows the full login screen, even when accounts are saved.
		open(HTPPlatformLoginActivity.class);
	}

	private void open(Class<?> activity) {
		Context ctx = HTPDataCenter.getInstance().mContext;
		// Uses the context given to init, which is null if init has not run.
		ctx.startActivity(new Intent(ctx, activity));
	}
}
