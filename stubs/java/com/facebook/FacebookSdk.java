// Stand-in for the Facebook SDK's FacebookSdk class: logs and records each call with its parameters.
package com.facebook;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FacebookSdk {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.d("FacebookSdk", call);
        calls.add(call);
    }

    public static void setIsDebugEnabled(boolean enabled) {
        record("setIsDebugEnabled(" + enabled + ")");
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        record("addLoggingBehavior(" + behavior + ")");
    }
}
