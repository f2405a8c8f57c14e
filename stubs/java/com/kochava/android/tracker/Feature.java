// Stand-in for the Kochava SDK's Feature tracker: logs and records each call with its parameters.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class Feature {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }

    static void record(String call) {
        Log.d("Kochava", call);
        calls.add(call);
    }

    /**
     * Only logs and records its inputs; the Kochava tracker instead starts sending install and
     * event data to its servers.
     */
    public Feature(Context context, HashMap<String, Object> inputs) {
        record("Feature(" + new TreeMap<String, Object>(inputs) + ")");
    }

    public static void enableDebug(boolean debug) {
        record("enableDebug(" + debug + ")");
    }

    public void eventStandard(EventParameters parameters) {
        record("eventStandard(" + parameters + ")");
    }

    public void linkIdentity(HashMap<String, String> identities) {
        record("linkIdentity(" + new TreeMap<String, String>(identities) + ")");
    }

    public void event(String name, String value) {
        record("event(" + name + ", " + value + ")");
    }
}
