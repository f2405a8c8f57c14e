package com.zaltevel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zaltevel.common.HTUtils;
import com.zaltevel.extension.HTExtensionDispatcher;
import com.zaltevel.facebook.HTFacebookLoginController;
import com.zaltevel.google.HTGoogle;
import com.zaltevel.google.pay.util.IabHelper;
import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.request.cache.HTRequestCacheManager;

import host.BillingService;
import host.ShadowZaltevelSdkManager;
import host.StubServer;

import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.cocos2dx.TerransForce.TerransForce;
import org.cocos2dx.TerransForce.ZaltevelSdkManager;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * Test rule: the installed game (signed, Play's billing on the device) started as a new process, the
 * engine's calls, and the host's answers to the screens the SDK opens.
 */
public class GameRun extends ExternalResource {

	public static final int ID = 7;
	public final Application app = RuntimeEnvironment.getApplication();
	public BillingService billing;
	public TerransForce game;

	@Override
	protected void before() {
		StubServer.start();
		ShadowZaltevelSdkManager.calls.clear();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature("0a1b2c3d")};
		billing = BillingService.install(app);
	}

	@Override
	protected void after() {
		newProcess();
		StubServer.start();
	}

	/** What a new process has: the SDK's singletons not made yet. */
	static void newProcess() {
		ReflectionHelpers.setStaticField(HTGoogle.class, "mGoogle", null);
		ReflectionHelpers.setStaticField(HTFacebookLoginController.class, "facebook", null);
		ReflectionHelpers.setStaticField(HTExtensionDispatcher.class, "mInstance", null);
		ReflectionHelpers.setStaticField(HTRequestCacheManager.class, "mInstance", null);
	}

	/** Starts the game activity in a new process and makes the engine's init; waits until billing is set up. */
	public TerransForce start(Class<? extends TerransForce> type) {
		newProcess();
		game = Robolectric.buildActivity(type).setup().get();
		ZaltevelSdkManager.init("start", ID);
		waitFor(this::billingIdle);
		return game;
	}

	public TerransForce start() {
		return start(TerransForce.class);
	}

	/** Billing is set up and runs no query, purchase or consume. */
	public boolean billingIdle() {
		IabHelper helper = ReflectionHelpers.getField(HTGoogle.getInstance(), "mHelper");
		return HTGoogle.getInstance().mIsBroadcastReceiverRegister && !helper.mAsyncInProgress;
	}

	/** The game asks for login; the host clicks a row of the login screen's first page (htp_phone_login is Google's, htp_wx_login Facebook's). */
	public IntentForResult clickLoginRow(String row) {
		waitFor(() -> !HTUtils.isNullOrEmpty(HTPDataCenter.getInstance().mLoginType));
		ZaltevelSdkManager.login();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HTPPlatformLoginActivity.class.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(HTPPlatformLoginActivity.class, intent).setup().get();
		View v = screen.findViewById(screen.getResources().getIdentifier(row, "id", screen.getPackageName()));
		assertTrue(row + " is shown", v.isShown());
		v.performClick();
		idle();
		assertTrue(screen.isFinishing());
		return shadowOf(game).getNextStartedActivityForResult();
	}

	/** Google's sign-in screen answers with this account. */
	public static Intent googleAccount(String email, String idToken) {
		return new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
	}

	/** A Google login through the login screen; the engine hears code 1. */
	public void loginWithGoogle(String email) {
		int before = count("callBack(7,1,登录成功)");
		IntentForResult signIn = clickLoginRow("htp_phone_login");
		shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, googleAccount(email, "id-token-" + email));
		waitFor(() -> count("callBack(7,1,登录成功)") > before);
	}

	/** The game enters a role; waits for the owned purchases' query it starts. */
	public void enterGame() {
		ZaltevelSdkManager.enterGame("s1", "一区", "r1", "剑客", "5", "0");
		waitFor(this::billingIdle);
	}

	/** The game pays price × count; waits until Play's purchase screen has started. */
	public void pay(int price, int count, String isPayMonth) {
		IntentSenderRequest before = shadowOf(game).getLastIntentSenderRequest();
		ZaltevelSdkManager.pay(price, 10, count, 0, "元宝", "p1", "s1", "cp-ext", "0", "5", "1", isPayMonth, "帮", "元宝", "充值");
		waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != before);
	}

	/** The purchases Play holds for the app, in-app items and subscriptions. */
	public int owned() throws Exception {
		int n = 0;
		for (String type : new String[]{"inapp", "subs"}) {
			n += billing.getPurchases(3, app.getPackageName(), type, null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
		}
		return n;
	}

	public static List<String> calls() {
		return ShadowZaltevelSdkManager.calls;
	}

	public static int count(String call) {
		return (int) calls().stream().filter(call::equals).count();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for background work and its answers on the main looper. */
	public static void waitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; ; LockSupport.parkNanos(5_000_000)) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out; engine heard " + calls() + "; last toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
