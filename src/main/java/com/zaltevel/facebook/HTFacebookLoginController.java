/*
 * Drives a Facebook login. login registers callbacks on a new CallbackManager and asks for read
 * permissions. On success, the current token is stored and a Graph "me" request fetches the
 * profile, which goes to the listener together with that token. Error and cancel log out any
 * existing session before they notify the listener. The host activity must pass its activity
 * results to the manager from getCallbackManager, or none of these callbacks fire.
 */
package com.zaltevel.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class HTFacebookLoginController {
	private  static HTFacebookLoginController facebook;
	private CallbackManager callbackManager; // 监听事件
	private HTFaceBookLoginListener mLoginListener = null; // 登录监听
	private String accessToken;

	/**
	 * 获取单例
	 * @return
	 */
	public static synchronized HTFacebookLoginController getInstance() {
		if (facebook == null) {
			facebook = new HTFacebookLoginController();
		}
		return facebook;
	}

	private HTFacebookLoginController(){
		// The listener is copied here and again at each login, so the latest one set hears it.
		mLoginListener = HTFaceBook.getInstance().getmLoginListener();
	}

	/**
	 * Null until login has run once, and each login replaces it, so fetch it again after login
	 * instead of caching it.
	 */
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * 登录
	 *
	 */
	public void login(final Activity context) {
		mLoginListener = HTFaceBook.getInstance().getmLoginListener();
		// 创建该对象用于接收onActivityResult的回调
		callbackManager = CallbackManager.Factory.create();
		//登录
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						HTLog.e("face book onSuccess");

						//有时候返回的accessToken会出现空的情况
						if (AccessToken.getCurrentAccessToken()==null){
							if (mLoginListener!=null){
								mLoginListener.onHTFaceBookLoginFailed("face book token is null");
							}
							return;
						}else{
							// Saved in the field so the Graph callback in getProfileInfo can hand
							// it over with the user JSON.
							accessToken = AccessToken.getCurrentAccessToken().getToken();
						}
						getProfileInfo(AccessToken.getCurrentAccessToken(), context);
					}

					@Override
					public void onError(FacebookException exception) {
						// Logging out clears any token left from an earlier session, so
						// isFacebookLogined reports false after a failed or cancelled attempt.
						if(isFacebookLogined()){
							LoginManager.getInstance().logOut();
						}
						HTLog.e("face book onError: " + exception.getMessage());
						HTUtils.doShowToast("face book onError: " + exception.getMessage());
						if (mLoginListener!=null){
							mLoginListener.onHTFaceBookLoginFailed(exception.getMessage());
						}
					}

					@Override
					public void onCancel() {
						if(isFacebookLogined()){
							LoginManager.getInstance().logOut();
						}
						HTLog.e("face book onCancel");
						if (mLoginListener!=null){
							mLoginListener.onHTFaceBookLoginCancel("face book onCancel");
						}
					}
				});
		// Asks for the profile, email and friends permissions. The outcome arrives only through
		// the callback registered above.
		LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "email", "user_friends"));
	}

	/**
	 * 检测是否已登陆
	 * @return boolean
	 */
	public static boolean isFacebookLogined(){
		// Checks only for null, so any current token counts as logged in.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}

	/**
	 * 拿到用户信息
	 *
	 * @param accessToken
	 * @param context
	 */
	public void getProfileInfo(AccessToken accessToken, Activity context) {
		// The callback runs when the asynchronous batch below finishes. A null user is reported as
		// a failure with the localized message.
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject user, GraphResponse response) {
				if (user != null){
					HTLog.d("user="+user.toString() + ",response="+response);
					if (mLoginListener!=null){
						// Passes the token saved in onSuccess, not the accessToken parameter of
						// this method.
						mLoginListener.onHTFaceBookLoginCompleted(user,HTFacebookLoginController.this.accessToken);
					}
				}else {
					if (mLoginListener!=null){
						mLoginListener.onHTFaceBookLoginFailed(HTUtils.getStringByR("htp_get_facebook_user_failed"));
					}
				}
			}
		});
		Bundle parameters = new Bundle();
		// Limits the me request to these profile fields.
		parameters.putString("fields",
				"id,email,first_name,gender,last_name,link,locale,name,timezone,updated_time");
		request.setParameters(parameters);
		GraphRequest.executeBatchAsync(request);
	}

}
