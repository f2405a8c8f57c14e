/*
 * Hands each received broadcast intent to the Kochava SDK's ReferralCapture, creating a new
 * capture object per broadcast after logging the receipt.
 */
package com.zaltevel.advertise.platform.Kochava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltevel.platform.common.HTPLog;
import com.kochava.android.tracker.ReferralCapture;

public class HTKochavaReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	HTPLog.e("onReceive==");
		ReferralCapture referralCapture = new ReferralCapture();
		referralCapture.onReceive(context, intent);
    }
}
