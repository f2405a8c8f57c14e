// Stand-in for the Adjust SDK's Adjust class: logs and records each call with its parameters.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        Log.d("Adjust", call);
        calls.add(call);
    }

    public static void onCreate(AdjustConfig config) {
        record("onCreate(" + config + ")");
    }

    public static void onResume() {
        record("onResume()");
    }

    public static void onPause() {
        record("onPause()");
    }

    public static void trackEvent(AdjustEvent event) {
        record("trackEvent(" + event + ")");
    }
}
