/*
 * Starts the Adjust SDK from the advertise JSON and sends account creation, tutorial completion
 * and purchase events, each under an event token read from that JSON. applicationInit sets the
 * on/off state and calls Adjust.onCreate at once, so pause, resume and event calls are ignored
 * until it has run with the switch on.
 */
package com.zaltevel.advertise.platform.adjust;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPLog;

import java.util.HashMap;

import org.json.JSONObject;

public class HTAdjustManager {

	private static HTAdjustManager manager = null;

	/**
	 * Set only in applicationInit; every forwarding method returns early while it is false.
	 */
	private boolean isAdjustEnable = false;

	public static HTAdjustManager getInstance() {
		if (manager == null) {
			manager = new HTAdjustManager();
		}
		return manager;
	}

	public void applicationInit(Context context, JSONObject json) {
		// 关闭
		if (HTPJSONHelper.getInt(json, "adjust_is_close") == 1) {
			HTPLog.e("adjust_is_close");
			isAdjustEnable = false;
			return;
		}
		
		HTPLog.e("adjust_is_open");
		isAdjustEnable = true;

		// Production unless "adjust_debug_enabled" is 1, which both switches to sandbox and,
		// below, turns on verbose logging.
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		if (HTPJSONHelper.getInt(json, "adjust_debug_enabled") == 1) {
			environment = AdjustConfig.ENVIRONMENT_SANDBOX;
		}

		// The config is built only after the environment is settled, because its constructor takes
		// the environment; the app token comes from the same JSON.
		AdjustConfig config = new AdjustConfig(context, HTPJSONHelper.getString(json, "adjust_app_token"), environment);
	    
		if (HTPJSONHelper.getInt(json, "adjust_debug_enabled") == 1) {
			HTPLog.e("adjust_is_debug");
		    config.setLogLevel(LogLevel.VERBOSE);
	    }
		
		Adjust.onCreate(config);
	}

	public void onPause() {
		if (!isAdjustEnable) {
			return;
		}
		
		HTPLog.e("adjust onPause");
		Adjust.onPause();
	}

	public void onResume() {
		if (!isAdjustEnable) {
			return;
		}
		
		HTPLog.e("adjust onResume");
		Adjust.onResume();
	}

	public void onRegister(JSONObject advertise, HashMap<String, Object> info) {
		if (!isAdjustEnable) {
			return;
		}
		
		HTPLog.e("adjust onRegister");
		// The event token is looked up on each call, so a changed token in the advertise JSON
		// applies to the next registration; the user id is sent as partner parameter "uid".
		AdjustEvent event = new AdjustEvent(HTPJSONHelper.getString(advertise, "adjust_event_token_create_account"));
		event.addPartnerParameter("uid", info.get("userid").toString());
		Adjust.trackEvent(event);
	}

	public void onLogin(JSONObject advertise, HashMap<String, Object> info) {
		if (!isAdjustEnable) {
			return;
		}
	}

	public void onCreateRole(HashMap<String, Object> info) {

	}

	public void onLevel(HashMap<String, Object> info) {

	}

	public void onFinishGuide(JSONObject advertise, HashMap<String, Object> info) {
		if (!isAdjustEnable) {
			return;
		}
		
		// The rule matches the Kochava manager: a positive finish_guide_level equal to newLevel,
		// for example 10 and "10", sends one event, and any other pair sends nothing. No level
		// milestones are sent here.
		int guideLevel = HTPJSONHelper.getInt(advertise, "finish_guide_level", -1);
		int level = Integer.parseInt(info.get("newLevel").toString());

		if (guideLevel > 0) {
			if (level == guideLevel) {
				HTPLog.e("adjust onFinishGuide");
				AdjustEvent event = new AdjustEvent(HTPJSONHelper.getString(advertise, "adjust_event_token_guide_finish"));
				event.addPartnerParameter("uid", info.get("userid").toString());
				Adjust.trackEvent(event);
			}
		}
	}

	public void onPay(JSONObject advertise, HashMap<String, Object> info) {
		if (!isAdjustEnable) {
			return;
		}
		
		// amount must be a Double in the map; it and the currency code are attached as revenue to
		// the pay-success event.
		double amount = (Double) info.get("amount");
		String currency = info.get("currency").toString();

		HTPLog.e("adjust onPay :" + amount + " " + currency);
		AdjustEvent event = new AdjustEvent(HTPJSONHelper.getString(advertise, "adjust_event_token_pay_success"));
		event.setRevenue(amount, currency);
		Adjust.trackEvent(event);
	}
}
