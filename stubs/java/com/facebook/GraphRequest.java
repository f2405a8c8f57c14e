// Stand-in for the Facebook SDK's GraphRequest: the me-request answers on the main looper with the login profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers from the token's stored profile on the main looper without any network call; the SDK
     * sends the batch to the Graph API instead.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final GraphRequest request : requests) {
            handler.post(new Runnable() {
                public void run() {
                    request.answer();
                }
            });
        }
    }

    private void answer() {
        JSONObject user = null;
        if (token != null) {
            Map<String, String> fields = new LinkedHashMap<String, String>(token.profile);
            String wanted = parameters.getString("fields");
            if (wanted != null) {
                fields.keySet().retainAll(Arrays.asList(wanted.split(",")));
            }
            user = new JSONObject(fields);
        }
        if (callback != null) {
            callback.onCompleted(user, new GraphResponse(user));
        }
    }
}
