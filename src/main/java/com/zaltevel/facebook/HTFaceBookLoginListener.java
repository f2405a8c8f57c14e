/*
 * Callbacks HTFacebookLoginController uses to report a Facebook login: the Graph user JSON with
 * its token, a cancel, or a failure message.
 */
package com.zaltevel.facebook;

import org.json.JSONObject;

public interface HTFaceBookLoginListener {
	/**
	 * 登陆成功回调 user为完整json格式 第三方玩家唯一为id，可后期调取提取userId，userName，token
	 */
	void onHTFaceBookLoginCompleted(JSONObject userJsonObject, String userToken);

	/**
	 * 登陆取消回调
	 */
	void onHTFaceBookLoginCancel(String message);

	/**
	 *登陆失败回调
	 */
	void onHTFaceBookLoginFailed(String message);

}
