/*
 * Receives HTGoogle billing events: each owned purchase found before buying, a completed purchase
 * with its result, or a failure error.
 */
package com.zaltevel.google;

import com.zaltevel.google.pay.util.IabResult;
import com.zaltevel.google.pay.util.Purchase;
import com.zaltevel.model.HTError;

public interface HTGooglePayListener {
    void onGooglePayQueryCompleted(IabResult result, Purchase purchase);

    void onHTGooglePayCompleted(IabResult result, Purchase purchase);

    void onHTGooglePayFailed(HTError error);

}
