/*
 * Routes app startup, activity lifecycle and game events (register, login, role creation, tutorial
 * finish, payment) from one singleton to the Adjust, Facebook, Kochava and AppsFlyer manager
 * singletons. applicationInit must run first, because the Adjust and Kochava managers read their
 * on/off switch and keys from the JSON passed there and ignore later calls while switched off. A
 * platform that takes the advertise JSON in an event reads per-event keys from it, while the
 * others get only the info map. Each forward is a plain sequential call, so an exception thrown by
 * one platform stops the platforms after it.
 */
package com.zaltevel.advertise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltevel.advertise.platform.Kochava.HTKochavaManager;
import com.zaltevel.advertise.platform.adjust.HTAdjustManager;
import com.zaltevel.advertise.platform.appsflyer.HTAppsFlyerManager;
import com.zaltevel.advertise.platform.facebook.HTFacebookManager;

import java.util.HashMap;

import org.json.JSONObject;

public class HTAdvertiseManager {
	private static HTAdvertiseManager manager = null;

	private HTAdvertiseManager() {
	}

	/**
	 * Created lazily on the first call, and every caller shares that one instance.
	 */
	public static HTAdvertiseManager getInstance() {
		if (manager == null) {
			manager = new HTAdvertiseManager();
		}
		return manager;
	}

	// 广告商初使化
	public void applicationInit(Context context, JSONObject json) {
		// Adjust starts its SDK here from the Context, while Kochava only records its settings and
		// builds its tracker later in onCreate, so onCreate must follow this call.
		HTAdjustManager.getInstance().applicationInit(context, json);
		HTFacebookManager.getInstance().applicationInit(json);
		HTKochavaManager.getInstance().applicationInit(context, json);
		HTAppsFlyerManager.getInstance().applicationInit(json);
	}

	/**********************************************************/

	// Activity生命周期回调
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
	}

	// Activity生命周期回调
	public void onCreate(Context context) {
		// Adjust is left out because its SDK was already started in applicationInit; Kochava
		// creates its tracker here.
		HTFacebookManager.getInstance().onCreate(context);
		HTKochavaManager.getInstance().onCreate(context);
		HTAppsFlyerManager.getInstance().onCreate(context);
	}

	// Activity生命周期回调
	public void onDestroy(Context context) {
	}

	// Activity生命周期回调
	public void onNewIntent(Context context) {
	}

	// Activity生命周期回调
	public void onPause(Context context) {
		// Only Adjust receives pause and resume, and this call pairs with the one in onResume.
		HTAdjustManager.getInstance().onPause();
	}

	// Activity生命周期回调
	public void onReceive(Context context, Intent intent) {
	}

	// Activity生命周期回调
	public void onRestart(Context context) {
	}

	// Activity生命周期回调
	public void onResume(Context context) {
		HTAdjustManager.getInstance().onResume();
	}

	// Activity生命周期回调
	public void onStart(Context context) {
	}

	// Activity生命周期回调
	public void onStop(Context context) {
	}

	// ||-----------------------------------------------|| //

	// 注册 绑定帐号后回调的接口
	public void onRegister(JSONObject advertise, HashMap<String, Object> info) {
		// Only Adjust is given the advertise JSON here, because it reads its event token from it;
		// info must hold a "userid" entry for the Adjust and Kochava forwards.
		HTAdjustManager.getInstance().onRegister(advertise, info);
		HTFacebookManager.getInstance().onRegister(info);
		HTKochavaManager.getInstance().onRegister(info);
		HTAppsFlyerManager.getInstance().onRegister(info);
	}

	// 登录回调, 角色登录成功回调
	public void onLogin(HashMap<String, Object> info) {
		// Adjust is not called on login.
		HTFacebookManager.getInstance().onLogin(info);
		HTKochavaManager.getInstance().onLogin(info);
		HTAppsFlyerManager.getInstance().onLogin(info);
	}

	// 创建角色回调
	public void onCreateRole(HashMap<String, Object> info) {
		HTFacebookManager.getInstance().onCreateRole(info);
		HTKochavaManager.getInstance().onCreateRole(info);
		HTAppsFlyerManager.getInstance().onCreateRole(info);
	}

	// 升级的回调
	public void onLevel(JSONObject advertise, HashMap<String, Object> userInfo) {
	}

	// 完后指引
	public void onFinishGuide(JSONObject advertise, HashMap<String, Object> userInfo) {
		// All four platforms get both arguments; the Adjust and Kochava managers read
		// "finish_guide_level" from advertise and "newLevel" and "userid" from userInfo.
		HTAdjustManager.getInstance().onFinishGuide(advertise, userInfo);
		HTFacebookManager.getInstance().onFinishGuide(advertise, userInfo);
		HTKochavaManager.getInstance().onFinishGuide(advertise, userInfo);
		HTAppsFlyerManager.getInstance().onFinishGuide(advertise, userInfo);
	}

	// 支付成功回调
	public void onPay(JSONObject advertise, HashMap<String, Object> info) {
		// info must carry "amount" as a Double and a "currency" entry; Adjust also needs advertise
		// for its pay-success event token.
		HTAdjustManager.getInstance().onPay(advertise, info);
		HTFacebookManager.getInstance().onPay(info);
		HTKochavaManager.getInstance().onPay(info);
		HTAppsFlyerManager.getInstance().onPay(info);
	}

	public void trackEvent(String eventName) {

	}

	public void trackEventWithValue(String eventName, String value) {

	}

	public void trackEventWithValues(String eventName, double amount, Bundle parameters) {

	}
}
