/*
 * Reports game lifecycle and player events to Facebook App Events through one lazily created
 * shared instance. applicationInit must run first: it reads the on/off switch from a JSON config
 * and can turn on SDK debug logging. Every other method returns at once while the switch is off,
 * which is the default. onCreate builds the AppEventsLogger, and each event method silently drops
 * its event while that logger is still null. Register, login and role events copy the whole caller
 * map into a Bundle, while guide and payment events pick out specific keys.
 */
package com.zaltevel.advertise.platform.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

import org.json.JSONObject;

public class HTFacebookManager {

    private static HTFacebookManager manager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HTFacebookManager getInstance() {
        if (manager == null) {
            manager = new HTFacebookManager();
        }
        return manager;
    }

    /**
     * Null until onCreate runs with the integration enabled; event methods test it before logging.
     */
    private AppEventsLogger logger;
    private boolean isFacebookEnable = false;

    public void applicationInit(JSONObject info) {
        // Exactly 1 disables the integration and skips the debug check; any other value enables
        // it.
        if (HTPJSONHelper.getInt(info, "facebook_event_is_close") == 1) {
            HTPLog.e("facebook_event_is_close");
            isFacebookEnable = false;
            return;
        } else {
            HTPLog.e("facebook_event_is_open");
            isFacebookEnable = true;
        }

        if (HTPJSONHelper.getInt(info, "facebook_event_is_debug") == 1) {
            HTPLog.e("facebook_is_debug");
            // Debug mode together with the APP_EVENTS logging behavior makes the SDK write the app
            // events it handles to its own log.
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    /**
     * Only writes a log line; the context is not used.
     */
    public void onPause(Context context) {
        if (!isFacebookEnable) {
            return;
        }
        HTPLog.e("facebook onPause");
    }

    public void onResume(Context context) {
        if (!isFacebookEnable) {
            return;
        }
        HTPLog.e("facebook onResume");
    }

    public void onCreate(Context context) {
        if (!isFacebookEnable) {
            return;
        }
        HTPLog.e("facebook_event_logger_created");
        logger = AppEventsLogger.newLogger(context);
    }

    public void onRegister(HashMap<String, Object> event) {
        if (!isFacebookEnable) {
            return;
        }
        if (logger != null) {
            HTPLog.e("facebook_event_logger：" + " onRegister");
            Bundle bundle = new Bundle();
            // Each entry becomes a string parameter under its own key, so {userid=42} becomes
            // userid "42"; a null value throws NullPointerException from toString.
            for (String key : event.keySet()) {
                bundle.putString(key, event.get(key).toString());
            }

            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
        }
    }

    public void onLogin(HashMap<String, Object> event) {
        if (!isFacebookEnable) {
            return;
        }
        if (logger != null) {
            HTPLog.e("facebook_event_logger：" + " onLogin");
            Bundle bundle = new Bundle();
            for (String key : event.keySet()) {
                bundle.putString(key, event.get(key).toString());
            }
            logger.logEvent("fb_event_complete_login", bundle);
        }
    }

    public void onCreateRole(HashMap<String, Object> event) {
        if (!isFacebookEnable) {
            return;
        }
        if (logger != null) {
            HTPLog.e("facebook_event_logger：" + " onCreateRole");
            Bundle bundle = new Bundle();
            for (String key : event.keySet()) {
                bundle.putString(key, event.get(key).toString());
            }
            logger.logEvent("fb_event_create_role", bundle);
        }
    }

    public void onFinishGuide(JSONObject info, HashMap<String, Object> event) {
        if (!isFacebookEnable) {
            return;
        }
        if (logger != null) {
            // A missing config key gives -1, which the guide_level > 0 test treats as no tutorial
            // event.
            int guide_level = HTPJSONHelper.getInt(info, "finish_guide_level", -1);
            // Parsed from toString, so newLevel may be an Integer or a numeric string; anything
            // else throws NumberFormatException.
            int newLevel = Integer.parseInt(event.get("newLevel").toString());
            Bundle bundle = new Bundle();

            // Only userid is sent, unlike register, login and role events, which copy the whole
            // map.
            bundle.putString("userid", event.get("userid").toString());
            // The checks are independent: with finish_guide_level 30 and newLevel 30, both
            // fb_event_complete_tutorial and fb_event_complete_level_30 are logged.
            if (guide_level > 0 && newLevel == guide_level) {
                HTPLog.e("facebook_event_logger：" + " onFinishGuide");
                logger.logEvent("fb_event_complete_tutorial", bundle);
            }

            if (newLevel == 15) {
                HTPLog.e("facebook_event_logger：" + " fb_event_complete_level_15");
                logger.logEvent("fb_event_complete_level_15", bundle);
            }

            if (newLevel == 30) {
                HTPLog.e("facebook_event_logger：" + " fb_event_complete_level_30");
                logger.logEvent("fb_event_complete_level_30", bundle);
            }

            if (newLevel == 50) {
                HTPLog.e("facebook_event_logger：" + " fb_event_complete_level_50");
                logger.logEvent("fb_event_complete_level_50", bundle);
            }
        }
    }

    // Level changes are not reported to Facebook.
    public void onLevel(HashMap<String, Object> event) {
        if (!isFacebookEnable) {
            return;
        }
    }

    public void onPay(HashMap<String, Object> event) {
        if (!isFacebookEnable) {
            return;
        }
        // amount must be a boxed Double, and both keys are read before the logger check, so a
        // missing or wrongly typed value throws even when nothing is logged.
        double amount = (double) event.get("amount");
        String currencyCode = event.get("currency").toString();
        if (logger != null) {
            HTPLog.e("fb event onPay :" + amount + " " + currencyCode);
            // BigDecimal.valueOf goes through the double's decimal string, so 4.99 stays exactly
            // 4.99; the currency must be an ISO 4217 code such as USD, or Currency.getInstance
            // throws IllegalArgumentException.
            logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode));
        }
    }

}
