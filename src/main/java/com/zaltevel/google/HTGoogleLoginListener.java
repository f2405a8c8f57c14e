/*
 * Receives HTGoogle sign-in results: the filled account, or a non-null error.
 */
package com.zaltevel.google;

import com.zaltevel.model.HTError;

public interface HTGoogleLoginListener {
    void onHTGoogleLoginCompleted(HTGoogleAccount googleAccount);

    void onHTGoogleLoginFailed(HTError error);
}
