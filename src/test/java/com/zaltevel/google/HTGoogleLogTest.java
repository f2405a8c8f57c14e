/*
 * Checks that HTGoogleLog.send reports to the server's remote_log only while HTGameProxy's debug
 * flag is on, using GameRun to start the game and the stub server's request lists to see what was
 * sent. The After hook turns debug off again so the setting cannot carry into later tests.
 */
package com.zaltevel.google;

import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltevel.api.HTGameProxy;
import com.zaltevel.channel.GameRun;

import host.SdkApi;
import host.StubServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug log goes to the server only while the SDK's debug flag is on. */
@RunWith(RobolectricTestRunner.class)
public class HTGoogleLogTest {

	@Rule
	public final GameRun run = new GameRun();

	@After
	public void debugOff() {
		HTGameProxy.setDebugEnable(false);
	}

	private static List<String> logsFrom(String location) {
		// Reports are matched by their location field, which tells each send apart by the location
		// passed to it.
		return SdkApi.reports.stream().filter(r -> r.contains("location=" + location)).collect(Collectors.toList());
	}

	@Test
	public void sendReachesRemoteLogOnlyWhenDebugIsOn() {
		run.start();
		int before = StubServer.requests.size();
		HTGoogleLog.send("pay-off", "off");
		HTGameProxy.setDebugEnable(true);
		HTGoogleLog.send("pay-on", "verify 1");
		waitFor(() -> !logsFrom("pay-on").isEmpty());

		String log = logsFrom("pay-on").get(0);
		// The report carries the content and a date but no app_key.
		assertTrue(log, log.startsWith("remote_log?") && log.contains("content=verify 1") && log.contains("date="));
		assertTrue(log, !log.contains("app_key="));
		// Counting remote_log requests made since the start shows that the earlier send, with
		// debug off, sent nothing.
		assertEquals(1, StubServer.requests.subList(before, StubServer.requests.size()).stream().filter(r -> r.startsWith("remote_log")).count());
	}
}
