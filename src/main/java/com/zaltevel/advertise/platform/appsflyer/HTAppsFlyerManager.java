/*
 * Forwards game lifecycle and player events to the AppsFlyer SDK through one lazily created shared
 * instance. applicationInit must run first: it reads the on/off switch and the token from a JSON
 * config. Every other method returns at once while the switch is off, which is also the default.
 * onCreate then starts tracking and stores the context that the event methods pass to trackEvent,
 * so it has to run before them. Event methods read keys such as userid, newLevel and amount from
 * the caller's map and turn them into AppsFlyer event names and parameters.
 */
package com.zaltevel.advertise.platform.appsflyer;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HTAppsFlyerManager {

    private static HTAppsFlyerManager manager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HTAppsFlyerManager getInstance() {
        if (manager == null) {
            manager = new HTAppsFlyerManager();
        }
        return manager;
    }

    private Context mContext;
    /**
     * False until applicationInit runs with a close flag other than 1; every public method checks
     * it before doing anything.
     */
    private boolean isAppsFlyerEnable = false;

    /**
     * AppsFlyer dev key passed to startTracking in onCreate; it stays empty if applicationInit
     * returned early, but onCreate then never reaches startTracking.
     */
    private String apps_token = "";


    public void applicationInit(JSONObject info) {
        // Exactly 1 disables the integration and skips reading the token; any other value enables
        // it.
        if (HTPJSONHelper.getInt(info, "appsflyer_event_is_close") == 1) {
            HTPLog.e("appsflyer_event_is_close");
            isAppsFlyerEnable = false;
            return;
        } else {
            HTPLog.e("appsflyer_event_is_open");
            isAppsFlyerEnable = true;
        }

        // The debug flag only produces a log line here and changes no SDK setting.
        if (HTPJSONHelper.getInt(info, "appsflyer_event_is_debug") == 1) {
            HTPLog.e("appsflyer_is_debug");
        }
        apps_token = HTPJSONHelper.getString(info, "appsflyer_token");
    }

    public void onCreate(Context context) {
        if (!isAppsFlyerEnable) {
            return;
        }
        HTPLog.e("appsflyer_event_onCreate");

        // onRegister, onLogin and onCreateRole use this context without checking it, so onCreate
        // must run before them.
        mContext = context;
        // Both calls cast the context, so it must be an Activity; an Application context throws
        // ClassCastException.
        AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication(),apps_token);
        AppsFlyerLib.getInstance().sendDeepLinkData(((Activity) context));
    }

    public void onRegister(HashMap<String, Object> event) {
        if (!isAppsFlyerEnable) {
            return;
        }
        HTPLog.e("appsflyer_event_onRegister");
        // The userid entry must be present, since toString on a missing entry throws
        // NullPointerException; the same id becomes both the customer user id and the score
        // parameter.
        AppsFlyerLib.getInstance().setCustomerUserId(event.get("userid").toString());
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.SCORE, event.get("userid").toString());
        AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.COMPLETE_REGISTRATION, eventValues);

    }

    public void onLogin(HashMap<String, Object> event) {
        if (!isAppsFlyerEnable) {
            return ;
        }

        HTPLog.e("appsflyer_event_onLogin");
        AppsFlyerLib.getInstance().setCustomerUserId(event.get("userid").toString());
         Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.SCORE, event.get("userid").toString());
        AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.LOGIN, eventValues);

    }

    public void onCreateRole(HashMap<String, Object> event) {
        if (!isAppsFlyerEnable) {
            return ;
        }
        HTPLog.e("appsflyer_event_onCreateRole");
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.SCORE, event.get("userid").toString());
        // Custom event name rather than one of the AppsFlyerLib predefined event types.
        AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_create_role", eventValues);
    }

    public void onFinishGuide(JSONObject info, HashMap<String, Object> event) {
        if (!isAppsFlyerEnable) {
            return ;
        }
        // Defaults to -1 when the config has no guide level, and the guide_level > 0 test below
        // then never sends the tutorial event.
        int guide_level = HTPJSONHelper.getInt(info, "finish_guide_level", -1);
        // Parsed from toString, so newLevel may be an Integer or a numeric string; anything else
        // throws NumberFormatException.
        int newLevel = Integer.parseInt(event.get("newLevel").toString());
        if(mContext!=null){
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put(AFInAppEventParameterName.LEVEL, newLevel);
            eventValues.put(AFInAppEventParameterName.SCORE, event.get("userid").toString());
            // The checks are independent, so one level can send two events: with
            // finish_guide_level 15 and newLevel 15, both TUTORIAL_COMPLETION and LEVEL_ACHIEVED
            // go out with the same values.
            if(guide_level > 0 && newLevel == guide_level){
                HTPLog.e("appsflyer_event_complete_onFinishGuide");
                AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.TUTORIAL_COMPLETION, eventValues);

            }
            if(newLevel==15){
                HTPLog.e("appsflyer_event_complete_level_15");
                AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.LEVEL_ACHIEVED, eventValues);
            }

            if(newLevel==30){
                HTPLog.e("appsflyer_event_complete_level_30");
                AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.LEVEL_ACHIEVED, eventValues);
            }
            if(newLevel==50){
                HTPLog.e("appsflyer_event_complete_level_50");
                AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.LEVEL_ACHIEVED, eventValues);
            }
        }else{
            HTPLog.e("appsflyer onFinishGuide error : context null");
        }
    }

    // Level changes are not reported to AppsFlyer.
    public void onLevel(JSONObject info, HashMap<String, Object> event) {
        if (!isAppsFlyerEnable) {
            return ;
        }
    }

    public void onPay(HashMap<String, Object> event) {
        if (!isAppsFlyerEnable) {
            return ;
        }
        // amount must hold a boxed Double; an Integer or Long fails this cast with
        // ClassCastException, and a missing entry throws NullPointerException on unboxing.
        double amount = (double) event.get("amount");
        String currencyCode = event.get("currency").toString();
        String type = event.get("payType").toString();
        String orderID = event.get("orderID").toString();
        HTPLog.e("appsflyer_event_onPay :" + amount + " " + currencyCode);

        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.REVENUE, amount);
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, type);
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, orderID);
        eventValues.put(AFInAppEventParameterName.CURRENCY, currencyCode);
        // All four keys are read before this check, so a missing key throws even when no purchase
        // would be sent.
        if(mContext!=null){
            AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.PURCHASE,eventValues);
        }else{
            HTPLog.e("appsflyer purchase error : context null");
        }
    }
}
