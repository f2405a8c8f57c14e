/*
 * Sends one log entry to the remote_log endpoint through HTRequest, but only while
 * HTConsts.HTSDK_DEBUG is on. The entry carries location, content and the current local time.
 * Public parameters are turned off for the request, and success or failure is only logged locally.
 */
package com.zaltevel.google;

import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTLog;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.request.HTRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HTGoogleLog {
    public static void send(final String location, final String content) {
        if (!HTConsts.HTSDK_DEBUG) {
            return;
        }
        Date now = new Date();
        // A new formatter each call avoids sharing SimpleDateFormat, which is not thread-safe. For
        // example, the output looks like 2000-01-31 13:05:09.
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(now);

        Map<String, String> map = new HashMap<String, String>();
        map.put("date", date);
        map.put("location", location);
        map.put("content", content);

        HTRequest request = new HTRequest();
        request.setAddPubPars(false);
        request.get("remote_log", map, new HTRequestListener() {
            public void onSuccess(String response) {
                HTLog.d("commit log succeed");
            }

            @Override
            public void onFailure(Throwable error) {
                HTLog.e("commit log fail");
            }
        }, false);
    }
}
