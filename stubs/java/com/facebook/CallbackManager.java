// Stand-in for the Facebook SDK's CallbackManager: turns the login screen's result into the current token and a callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class CallbackManager {
    /** Request code LoginManager starts the login screen with. */
    public static final int LOGIN_REQUEST_CODE = 6401;

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** RESULT_OK with "token", "id", "name", "email" extras logs in; with "error" it fails; else cancels. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (loginCallback == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            loginCallback.onCancel();
        } else if (data.hasExtra("error")) {
            loginCallback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (data.getStringExtra("token") == null) {
            loginCallback.onError(new FacebookException("login returned no token"));
        } else {
            Map<String, String> profile = new LinkedHashMap<String, String>();
            for (String key : new String[] {"id", "name", "email"}) {
                if (data.getStringExtra(key) != null) {
                    profile.put(key, data.getStringExtra(key));
                }
            }
            AccessToken token = new AccessToken(data.getStringExtra("token"), profile);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
