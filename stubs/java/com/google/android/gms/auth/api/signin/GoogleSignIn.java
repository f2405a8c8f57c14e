// Stand-in for Google Play services' GoogleSignIn: the sign-in screen's result extras become the account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    /** Status of a sign-in that returned no account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any intent lacking an email extra fails as cancelled here; Play services instead reads
        // the real status from the result intent.
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN));
        return new Task<GoogleSignInAccount>(account, null);
    }
}
