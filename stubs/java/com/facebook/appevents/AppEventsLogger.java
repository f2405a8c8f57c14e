// Stand-in for the Facebook SDK's AppEventsLogger: logs and records each call with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.d("AppEventsLogger", call);
        calls.add(call);
    }

    public static AppEventsLogger newLogger(Context context) {
        record("newLogger()");
        return new AppEventsLogger();
    }

    /**
     * Only writes the event to logcat and the calls list; the SDK instead queues it for upload to
     * Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        TreeMap<String, Object> values = new TreeMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                values.put(key, parameters.get(key));
            }
        }
        record("logEvent(" + eventName + ", " + values + ")");
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        record("logPurchase(" + amount + ", " + currency + ")");
    }
}
