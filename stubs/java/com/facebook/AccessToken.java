// Stand-in for the Facebook SDK's AccessToken: the token and profile of the last login that CallbackManager delivered.
package com.facebook;

import java.util.Map;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    final Map<String, String> profile;

    AccessToken(String token, Map<String, String> profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
