/*
 * Sends the install-referrer broadcast with referrer utm_source=core and checks that Kochava's
 * ReferralCapture received it.
 */
package com.zaltevel.advertise.platform.Kochava;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.kochava.android.tracker.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTKochavaReceiverTest {

	@Test
	public void installReferrerBroadcastReachesKochava() {
		// Feature.calls is a static log shared between tests, so it is emptied first.
		Feature.calls.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=core"));
		// Robolectric delivers the broadcast on the main looper, so the looper is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(String.valueOf(Feature.calls), Feature.calls.contains("ReferralCapture.onReceive(utm_source=core)"));
	}
}
