// Stand-in for the Bugly SDK's CrashReport: keeps and records what the game hands it.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReport {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static String appId;
    public static boolean debug;

    public static void initCrashReport(Context context, String crashReportAppId, boolean isDebug) {
        appId = crashReportAppId;
        debug = isDebug;
        String call = "initCrashReport(" + crashReportAppId + ", " + isDebug + ")";
        Log.d("CrashReport", call);
        calls.add(call);
    }
}
