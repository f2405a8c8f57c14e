// Stand-in for the AppsFlyer SDK's AppsFlyerLib: logs and records each call with its parameters.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each call is only logged and added to calls; nothing is tracked or sent.
 */
public class AppsFlyerLib {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static void record(String call) {
        Log.d("AppsFlyerLib", call);
        calls.add(call);
    }

    public void startTracking(Application application, String devKey) {
        record("startTracking(" + devKey + ")");
    }

    public void sendDeepLinkData(Activity activity) {
        record("sendDeepLinkData(" + activity.getClass().getSimpleName() + ")");
    }

    public void setCustomerUserId(String id) {
        record("setCustomerUserId(" + id + ")");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // The keys are sorted so the recorded text comes out the same each time.
        record("trackEvent(" + eventName + ", " + new TreeMap<String, Object>(eventValues) + ")");
    }
}
