/*
 * Tests the keeping and replaying of failed requests by stopping the server, making SDK calls, and
 * starting the SDK again through GameRun. Each run.start() is one SDK start. At that start the
 * kept requests are replayed: a replay that fails stays in the list with its retry count raised,
 * and one that succeeds is removed. The helpers read the manager's list fresh on every call, so
 * the waits see entries that are added or dropped in the background.
 */
package com.zaltevel.request.cache;

import static com.zaltevel.channel.GameRun.calls;
import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltevel.channel.GameRun;

import host.SdkApi;
import host.StubServer;

import java.util.List;

import org.cocos2dx.TerransForce.ZaltevelSdkManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests that could not reach the server are kept and replayed at the SDK's next start. */
@RunWith(RobolectricTestRunner.class)
public class HTRequestCacheManagerTest {

	@Rule
	public final GameRun run = new GameRun();

	private static List<HTRequestCache> kept() {
		return HTRequestCacheManager.getInstance().getRequestCaches();
	}

	private static int countOf(String reqId) {
		// Returns -1 when no kept request has that id, so a wait on a count keeps waiting while
		// the request is missing.
		return kept().stream().filter(c -> c.getReqId().equals(reqId)).mapToInt(HTRequestCache::getRetryCount).findFirst().orElse(-1);
	}

	@Test
	public void unreachablePayVerificationIsReplayedAtNextStartsUntilServerAnswersErrno0() {
		run.start();
		run.loginWithGoogle("replay@example.com");
		run.enterGame();
		run.billing.paid = true;
		run.pay(6, 1, "0");
		// Found while the server is still up, so the test can later check that this order was
		// credited once the replay succeeds.
		SdkApi.Order order = SdkApi.orders.values().stream().filter(o -> o.uid.equals(ZaltevelSdkManager.getuserid())).findFirst().get();
		StubServer.stop();
		run.billing.deliverResult(run.game);
		waitFor(() -> calls().contains("callBack(7,6,支付失败)"));
		assertEquals(1, kept().size());
		HTRequestCache verification = kept().get(0);
		// Not yet replayed, so the count starts at 0.
		assertEquals(0, verification.getRetryCount());
		assertTrue(verification.getUrl().startsWith("http://api.example/pay?"));
		assertTrue(verification.getUrl().contains("order_number=" + order.number));

		run.start();
		// The server is still down, so this start replays the request, fails, and moves the count
		// from 0 to 1 on the same request.
		waitFor(() -> countOf(verification.getReqId()) == 1);

		StubServer.start();
		run.start();
		// Both conditions are checked in one wait: the request leaves the list, and the game
		// receives the success callback.
		waitFor(() -> kept().isEmpty() && calls().contains("callBack(7,5,支付成功)"));
		assertNotNull(order.creditedBy);
	}

	@Test
	public void reportsOfOneActionMadeAtOnceAreEachKeptAndReplayed() {
		run.start();
		StubServer.stop();
		for (int i = 0; i < 10; i++) {
			ZaltevelSdkManager.onUseGiftCode("code" + i);
		}
		// Ten reports with different codes give ten kept entries; none replaces another.
		waitFor(() -> kept().size() == 10);

		StubServer.start();
		run.start();
		waitFor(() -> kept().isEmpty());
		for (int i = 0; i < 10; i++) {
			String code = "cardno=code" + i;
			assertTrue(code, SdkApi.reports.stream().anyMatch(r -> r.startsWith("gamegiftuse?") && r.contains(code)));
		}
	}

	@Test
	public void eachFailedReplayRaisesTheCountAndPastTenTheRequestIsDropped() {
		run.start();
		StubServer.stop();
		ZaltevelSdkManager.roleNameChanged("离线");
		waitFor(() -> kept().size() == 1);
		// Ten failed replays take the count through 1 to 10; the eleventh start removes the
		// request instead of raising the count to 11.
		for (int count = 1; count <= 10; count++) {
			run.start();
			int expected = count;
			waitFor(() -> kept().size() == 1 && kept().get(0).getRetryCount() == expected);
		}
		run.start();
		waitFor(() -> kept().isEmpty());
	}
}
