// Stand-in for the GCloudVoice SDK's GCloudVoiceEngine: keeps and records what the game hands it.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GCloudVoiceEngine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static Context context;
    public static Activity activity;

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context ctx, Activity act) {
        context = ctx;
        activity = act;
        String call = "init(" + act.getClass().getSimpleName() + ")";
        Log.d("GCloudVoiceEngine", call);
        calls.add(call);
        // Always returns 0 here, whereas the SDK returns a result code from its own setup.
        return 0;
    }
}
