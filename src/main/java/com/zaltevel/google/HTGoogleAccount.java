/*
 * Google sign-in result. HTGoogle fills only accountName and idToken, leaving id and accessToken
 * empty.
 */
package com.zaltevel.google;

public class HTGoogleAccount {
    public String id;
    public String accountName;
    public String idToken;
    public String accessToken;

    @Override
    public String toString() {
        return "id=" + id + "&accountName=" + accountName + "&idToken=" + idToken + "&accessToken=" + accessToken;
    }
}
