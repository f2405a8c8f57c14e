/*
 * Sends account, login, role, level and purchase events to the Kochava SDK through one tracker.
 * applicationInit reads the on/off switch, app GUID and debug flag from the advertise JSON, and
 * onCreate then builds the Feature tracker from that GUID, so it must run after applicationInit.
 * Every event method returns at once when disabled and does nothing while kTracker is still null,
 * that is, before onCreate. Values in the info maps are fetched by key and converted with
 * toString, so a missing "userid" entry throws NullPointerException.
 */
package com.zaltevel.advertise.platform.Kochava;

import android.content.Context;
import android.os.Bundle;

import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPLog;
import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.EventType;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;

import org.json.JSONObject;

public class HTKochavaManager {
	private static HTKochavaManager manager;
	/**
	 * Null until onCreate runs with the platform enabled; shared by all event methods.
	 */
	private Feature kTracker;

	/**
	 * Only read in onCreate, which passes it to the tracker as the app id.
	 */
	private String guid;
	/**
	 * False until applicationInit sees "Kochava_event_is_close" as anything other than 1; every
	 * other method checks it first.
	 */
	private boolean isKochavaEnable = false;
	
	public static HTKochavaManager getInstance() {
		if (manager == null) {
			manager = new HTKochavaManager();
		}
		return manager;
	}

	public void applicationInit(Context context, JSONObject json_advertise) {
		// 关闭
		if (HTPJSONHelper.getInt(json_advertise, "Kochava_event_is_close") == 1) {
			HTPLog.e("Kochava_event_is_close");
			isKochavaEnable = false;
			return;
		}
		
		HTPLog.e("Kochava_event_is_open");
		isKochavaEnable = true;

		// A second applicationInit overwrites this value but does not rebuild a tracker that
		// onCreate already made.
		guid = HTPJSONHelper.getString(json_advertise, "Kochava_event_guid");

		if (HTPJSONHelper.getInt(json_advertise, "Kochava_event_is_debug") == 1) {
			HTPLog.e("Kochava_event_is_debug");
			// Debug is a static SDK switch, so it is set here before the tracker exists.
			Feature.enableDebug(true);
		}
	}

	public void onCreate(Context context) {
		if (!isKochavaEnable) {
			return;
		}
		
		HTPLog.e("Kochava_event_kTracker_created");

		HashMap<String, Object> kInputs = new HashMap<String, Object>();
		kInputs.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, guid);

		kTracker = new Feature(context, kInputs);
	}

	public void onRegister(HashMap<String, Object> info) {
		if (!isKochavaEnable) {
			return;
		}
		
		if (kTracker != null) {
			HTPLog.e("Kochava_event_onRegister");
			
			EventParameters eventParameters = new EventParameters(EventType.RegistrationComplete);
			eventParameters.userId(info.get("userid").toString());
			kTracker.eventStandard(eventParameters);
		}
	}

	public void onLogin(HashMap<String, Object> info) {
		if (!isKochavaEnable) {
			return;
		}
		
		if (kTracker != null) {
			HTPLog.e("Kochava_event_complete_login");
			HashMap<String, String> kIdentityLinks = new HashMap<String, String>();
			// The user id is first linked as an identity, then sent again as the value of a custom
			// login event.
			kIdentityLinks.put("userid", info.get("userid").toString());
			kTracker.linkIdentity(kIdentityLinks);
			kTracker.event("Kochava_event_complete_login", info.get("userid").toString());
		}
	}

	public void onCreateRole(HashMap<String, Object> info) {
		if (!isKochavaEnable) {
			return;
		}
		
		if (kTracker != null) {
			HTPLog.e("Kochava_event_create_role");
			kTracker.event("Kochava_event_create_role", info.get("userid").toString());
		}
	}

	public void onLevel(JSONObject advertise, HashMap<String, Object> info) {
		if (!isKochavaEnable) {
			return;
		}
	}

	public void onFinishGuide(JSONObject advertise, HashMap<String, Object> info) {
		if (!isKochavaEnable) {
			return;
		}
		
		if (kTracker != null) {
			// Defaults to -1 when the key is absent, which the guideLevel > 0 check below treats as "no
			// tutorial level configured".
			int guideLevel = HTPJSONHelper.getInt(advertise, "finish_guide_level", -1);
			// newLevel may be any object whose toString is a decimal integer; anything else makes
			// parseInt throw NumberFormatException.
			int level = Integer.parseInt(info.get("newLevel").toString());
			Bundle parameters = new Bundle();
			parameters.putString("userid", info.get("userid").toString());

			// Example: finish_guide_level 10 with newLevel "10" sends TutorialComplete; with a
			// guide level of 0 or -1 this block is skipped, but the milestone checks below still
			// run.
			if (guideLevel > 0) {
				if (level == guideLevel) {
					HTPLog.e("Kochava_event_： onFinishGuide");
					
					EventParameters eventParameters = new EventParameters(EventType.TutorialComplete);	
					eventParameters.userId(info.get("userid").toString());
					kTracker.eventStandard(eventParameters);
				}
			}
			
			// Milestones 15, 30 and 50 are checked independently of the guide level, so a guide
			// level of 15 with newLevel 15 sends both the tutorial event and the level-15 event.
			if (level == 15) {
				HTPLog.e("facebook_event_logger： fb_event_complete_level_15");
				kTracker.event("Kochava_event_achieve_level15", info.get("userid").toString());
			}
			if (level == 30) {
				HTPLog.e("facebook_event_logger： fb_event_complete_level_30");
				kTracker.event("Kochava_event_achieve_level30", info.get("userid").toString());
			}
			if (level == 50) {
				HTPLog.e("facebook_event_logger： fb_event_complete_level_50");
				kTracker.event("Kochava_event_achieve_level50", info.get("userid").toString());
			}
		}
	}

	public void onPay(HashMap<String, Object> info) {
		if (!isKochavaEnable) {
			return;
		}
		
		if (kTracker != null) {
			// amount must be stored as a Double; an Integer or String value throws
			// ClassCastException, and a missing one throws NullPointerException when it is
			// unboxed.
			double amount = (Double) info.get("amount");
			String currency = info.get("currency").toString();

			HTPLog.e("Kochava_event_onPay :" + amount + " " + currency);
			
			EventParameters eventParameters = new EventParameters(EventType.Purchase);
			// The SDK takes a float price, so the double is narrowed here, for example 4.99
			// becomes the nearest float value.
			eventParameters.price((float) amount);
			eventParameters.currency(currency);
			kTracker.eventStandard(eventParameters);
		}
	}
}
