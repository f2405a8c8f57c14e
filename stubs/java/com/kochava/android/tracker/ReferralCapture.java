// Stand-in for the Kochava SDK's ReferralCapture: records the referral broadcast in Feature.calls.
package com.kochava.android.tracker;

import android.content.Context;
import android.content.Intent;

public class ReferralCapture {
    public void onReceive(Context context, Intent intent) {
        Feature.record("ReferralCapture.onReceive(" + intent.getStringExtra("referrer") + ")");
    }
}
