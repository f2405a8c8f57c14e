/*
 * Declares the calls that pass between the game, the dispatcher and plugin handlers: activity
 * lifecycle events, login, logout, payment and exit requests with their success and failure
 * results, and game state such as entering the game and level changes.
 */
package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.util.Map;

public interface HTExtensionApi {

	/**
	 * In the dispatcher this call also loads the handlers, so it comes before the others.
	 */
	public void onCreate(Context context);

	public void onPause();

	public void onResume();

	public void onStart();

	public void onStop();

	public void onDestroy();

	public void onRestart();

	public void doLogin();
	
	public void onHTLoginCompleted(HTUser user);
	
	public void onHTLoginFailed(HTError error);

	public void doLogout();
	
	public void onHTLogoutCompleted();
	
	public void onHTLogoutFailed(HTError error);
	
	public void doPay(HTPayInfo payInfo);
	
	public void onHTPayCompleted(HTPayResult payResult, String extraInfo);
	
	public void onHTPayFailed(HTError error);

	public void doExit();
	
	public void onHTGameExit();

	public void onHTThirdPartyExit();

	public void onEnterGame(Map<String, String> paramMap);

	public void onGameLevelChanged(int level);
}
