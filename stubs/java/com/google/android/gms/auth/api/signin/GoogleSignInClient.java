// Stand-in for Google Play services' GoogleSignInClient: gives the intent of the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.SIGN_IN_ACTION)
                .putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.getServerClientId());
    }
}
