/*
 * Runs the application's onCreate again while StubServer is running. It then checks that crash
 * reporting starts after the server answers init/active.
 */
package com.zaltevel.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

import host.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTApplicationTest {

	/** bugly_id is set in ht_proxy_config.json; the server's init/active answers "bugly":"1". */
	@Test
	public void buglyIdAndServerFlagStartCrashReporting() throws Exception {
		StubServer.start();
		CrashReport.calls.clear();
		// the application's start once more, now with the server surely up
		RuntimeEnvironment.getApplication().onCreate();

		// Polls for up to 10 seconds, sleeping 10 ms and idling the main looper each time so that
		// posted answers run.
		long end = System.currentTimeMillis() + 10000;
		while (!CrashReport.calls.contains("initCrashReport(bugly_app_id, true)") && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(String.valueOf(CrashReport.calls), CrashReport.calls.contains("initCrashReport(bugly_app_id, true)"));
		// The init/active request must have carried the configured app key.
		assertTrue(StubServer.requests.contains("init/active?{appkey=PLACEHOLDER_APP_KEY}"));
	}
}
