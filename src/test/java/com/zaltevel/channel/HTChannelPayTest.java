/*
 * Runs the game's pay flow end to end through GameRun: the order on the SDK server, Play's
 * purchase result, verification, consumption and tracker events. Each test logs in with its own
 * Google account, so orderOf can find that test's order by user id. Waits that precede checks of
 * owned purchases also require billingIdle, so no consume is still running.
 */
package com.zaltevel.channel;

import static com.zaltevel.channel.GameRun.calls;
import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.android.tracker.Feature;
import com.sun.net.httpserver.HttpServer;
import com.zaltevel.google.HTGoogle;

import host.SdkApi;
import host.StubServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.cocos2dx.TerransForce.ZaltevelSdkManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's pay through HTChannel: order, Google purchase, verification on the server, trackers. */
@RunWith(RobolectricTestRunner.class)
public class HTChannelPayTest {

	@Rule
	public final GameRun run = new GameRun();

	/**
	 * Logs in, then calls enterGame, whose owned-purchases query must finish before any pay.
	 */
	private void loggedInWithRole(String email) {
		run.start();
		run.loginWithGoogle(email);
		run.enterGame();
	}

	/** The one order the user asked for. */
	private static SdkApi.Order orderOf(String uid) {
		// Throws when the user has no order; if there are several, the first match is taken.
		return SdkApi.orders.values().stream().filter(o -> o.uid.equals(uid)).findFirst().get();
	}

	@Test
	public void unpaidPurchaseOfTheOrderReachesEngineAsPayFail() {
		loggedInWithRole("pay1@example.com");
		// 15 × 2 gives an order amount of 30; type 1 is expected with isPayMonth "1".
		run.pay(15, 2, "1");
		SdkApi.Order order = orderOf(ZaltevelSdkManager.getuserid());
		assertEquals(30, order.amount);
		assertEquals(1, order.type);
		assertEquals(HTGoogle.RC_REQUEST, shadowOf(run.game).getLastIntentSenderRequest().requestCode);

		// paid is not set here, so the delivered result is unpaid and the order stays uncredited.
		run.billing.deliverResult(run.game);
		waitFor(() -> calls().contains("callBack(7,6,支付失败)"));
		assertNull(order.creditedBy);
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndReachesEngineAndTrackers() throws Exception {
		loggedInWithRole("pay2@example.com");
		run.billing.paid = true;
		run.pay(6, 1, "0");
		// Cleared after the order is made, so only the tracker events from the delivery are
		// checked.
		Adjust.calls.clear();
		AppsFlyerLib.calls.clear();
		AppEventsLogger.calls.clear();
		Feature.calls.clear();

		run.billing.deliverResult(run.game);
		waitFor(() -> calls().contains("callBack(7,5,支付成功)") && run.billingIdle());
		SdkApi.Order order = orderOf(ZaltevelSdkManager.getuserid());
		assertNotNull(order.creditedBy);
		// No purchase is left owned, which means it was consumed after verification.
		assertEquals(0, run.owned());
		assertTrue(Adjust.calls.toString(), Adjust.calls.contains("trackEvent(adjust_pay, {}, 6.0 TWD)"));
		assertTrue(AppEventsLogger.calls.contains("logPurchase(6.0, TWD)"));
		assertTrue(Feature.calls.toString(), Feature.calls.toString().contains("price=6.0, currency=TWD"));
		assertEquals(List.of("trackEvent(af_purchase, {af_content_id=GPA.0000-1, af_content_type=inapp, af_currency=TWD, af_revenue=6.0})"),
				AppsFlyerLib.calls);
		// After one more idle, the success callback must still be the engine's last call.
		GameRun.idle();
		assertEquals("callBack(7,5,支付成功)", calls().get(calls().size() - 1));
	}

	@Test
	public void refusedVerificationConsumesThePurchaseAndReachesEngineAsPayFail() throws Exception {
		loggedInWithRole("pay3@example.com");
		run.billing.paid = true;
		run.pay(6, 1, "0");
		// the server no longer knows the order
		SdkApi.orders.remove(orderOf(ZaltevelSdkManager.getuserid()).number);

		run.billing.deliverResult(run.game);
		waitFor(() -> calls().contains("callBack(7,6,支付失败)") && run.billingIdle());
		// Even a refused purchase is consumed, so it is not verified again later.
		assertEquals(0, run.owned());
		assertFalse(calls().contains("callBack(7,5,支付成功)"));
	}

	@Test
	public void purchaseLeftOwnedByAnswersWithoutErrnoOrNotJsonIsVerifiedAgainAtEnterGame() throws Exception {
		loggedInWithRole("pay4@example.com");
		run.billing.paid = true;
		run.pay(6, 1, "0");
		// An answer without errno leaves the purchase owned rather than consumed.
		answerPayWith("{\"errmsg\":\"busy\",\"data\":{\"amount\":6}}", () -> run.billing.deliverResult(run.game));
		assertEquals(1, run.owned());

		// the next run: billing's first query finds the purchase, and its verification is answered with no JSON
		answerPayWith("<html>502</html>", run::start);
		assertEquals(List.of("callBack(7,6,支付失败)", "callBack(7,6,支付失败)"), calls().subList(1, calls().size()));
		assertEquals(1, run.owned());
		run.loginWithGoogle("pay4@example.com");
		SdkApi.Order order = orderOf(ZaltevelSdkManager.getuserid());
		// Neither of the two answers credited the order.
		assertNull(order.creditedBy);

		run.enterGame();
		// With the usual server back, enterGame's query finds the owned purchase and verifies it
		// again.
		waitFor(() -> calls().contains("callBack(7,5,支付成功)") && run.billingIdle());
		assertNotNull(order.creditedBy);
		assertEquals(0, run.owned());
	}

	/** The server answers the verification with this body while `action` runs, then the stand-in server is back. */
	private static void answerPayWith(String body, Runnable action) throws Exception {
		int before = calls().size();
		StubServer.stop();
		HttpServer raw = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// Matches every path starting with /pay and answers 200 with the given body.
		raw.createContext("/pay", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		raw.start();
		try {
			action.run();
			// Returns once the engine has heard any new call.
			waitFor(() -> calls().size() > before);
		} finally {
			raw.stop(0);
			StubServer.start();
		}
	}
}
