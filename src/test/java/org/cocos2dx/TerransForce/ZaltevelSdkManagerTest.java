/*
 * Calls ZaltevelSdkManager's static entry points the way the engine's native code does and checks
 * what each job leaves behind. The checks cover the SDK singletons, the StubServer request log,
 * SdkApi.reports and the tracker call lists. They also cover ShadowZaltevelSdkManager.calls, which
 * records the callbacks the engine receives. setUp starts the server and gives the package a
 * signature; startGame builds TerransForce and calls init with ID, which is why every expected
 * callback starts with 7. Logins use loginOnScreen: an account is first registered straight on the
 * server with serverCall, then typed into the login screen that login() opens. Background results
 * are awaited with waitFor or idle rather than fixed sleeps.
 */
package org.cocos2dx.TerransForce;

import static com.zaltevel.channel.GameRun.idle;
import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.android.tracker.Feature;
import com.zaltevel.channel.HTChannel;
import com.zaltevel.channel.HTChannelDispatcher;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTOutListenerBridge;
import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.request.cache.HTRequestCacheManager;

import host.SdkApi;
import host.ShadowZaltevelSdkManager;
import host.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's jobs, each started through ZaltevelSdkManager as the game's native code calls it. */
@RunWith(RobolectricTestRunner.class)
public class ZaltevelSdkManagerTest {

	/**
	 * The function id handed to init; the engine's callbacks carry it first, as in
	 * callBack(7,1,...).
	 */
	static final int ID = 7;
	TerransForce game;

	@Before
	public void setUp() {
		StubServer.start();
		// calls is static and outlives a test, so it is cleared before each one; otherwise the
		// counts and contains checks would see callbacks from earlier tests.
		ShadowZaltevelSdkManager.calls.clear();
		Application app = RuntimeEnvironment.getApplication();
		// the app as installed: signed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature("0a1b2c3d")};
	}

	@After
	public void tearDown() {
		// Puts back the version the server offers, which newerVersionReachesEngineAtStart raises
		// to 2. The server is started again because
		// refusedOrUnreachableVerificationReachesEngineAsLoginFail stops it.
		SdkApi.newestVersion = 1;
		StubServer.start();
	}

	/** Starts the game activity (which runs ZaltevelSdkManager.init(activity)) and the engine's init. */
	void startGame() {
		game = Robolectric.buildActivity(TerransForce.class).setup().get();
		// init answers with text that echoes its description and function id, compared here
		// including its exact spacing.
		assertEquals("desc = start   fuctionid = " + ID, ZaltevelSdkManager.init("start", ID));
		idle();
	}

	@Test
	public void initSetsUpSdkAndAsksForNewerVersion() {
		// Counted before the start, so request(before, ...) only finds what this start sent.
		int before = StubServer.requests.size();
		startGame();

		HTDataCenter dc = HTDataCenter.getInstance();
		assertEquals(game, dc.mContext);
		assertEquals("TW", dc.mRegion);
		assertEquals("tw", dc.mLanguage);
		assertTrue(HTChannelDispatcher.getInstance().getChannel() instanceof HTChannel);
		assertEquals(ZaltevelSdkManager.mProxyListener, HTOutListenerBridge.getInstance().mProxyListener);
		assertNotNull(HTRequestCacheManager.getInstance().getRequestCaches());
		assertEquals("1.1.0", ZaltevelSdkManager.getSDKVersion());
		assertEquals("2.0.1", ZaltevelSdkManager.getChannelSDKVersion());

		// The version check arrives after init returns, so it is awaited before its query is read.
		waitFor(() -> request(before, "appupdate?") != null);
		String check = request(before, "appupdate?");
		for (String p : new String[]{"version_code=1", "app_key=PLACEHOLDER_APP_KEY", "channel=google", "sdk_version=1.1.0", "app_id=1001"}) {
			assertTrue(check, check.contains(p));
		}
		// With newestVersion at 1, the same as version_code=1, the engine must not be told to
		// update; the next test sets 2 and waits for updatecallBack().
		idle();
		assertFalse(calls().contains("updatecallBack()"));
	}

	@Test
	public void newerVersionReachesEngineAtStart() {
		SdkApi.newestVersion = 2;
		startGame();
		waitFor(() -> calls().contains("updatecallBack()"));
	}

	@Test
	public void accountLoginIsVerifiedAndReachesEngine() throws Exception {
		startGame();
		// Registers on the server directly, so the uid the SDK reports after the on-screen login
		// can be matched against the one the server issued.
		JSONObject account = serverCall("user/reg?username=core01&password=secret1");
		loginOnScreen("core01", "secret1");

		// Checks both identities: the platform's uid from registration, and the game user id and
		// token the verified login produced. It then checks that isLogined and startGame agree.
		assertEquals(account.getString("uid"), ZaltevelSdkManager.getplatformUserId());
		assertEquals("zaltevel", ZaltevelSdkManager.getplatformId());
		assertFalse(ZaltevelSdkManager.getuserid().isEmpty());
		assertTrue(ZaltevelSdkManager.gettoken().startsWith("sdk-" + ZaltevelSdkManager.getuserid()));
		assertTrue(ZaltevelSdkManager.isLogined(false));
		assertTrue(ZaltevelSdkManager.startGame());
	}

	@Test
	public void refusedOrUnreachableVerificationReachesEngineAsLoginFail() {
		startGame();
		ZaltevelSdkManager.login();
		// login() only leaves an Intent behind; started checks it names the login screen and
		// builds that screen before its listener is used.
		started(HTPPlatformLoginActivity.class);
		// A user the server never issued a token to: verification is refused, and the engine hears
		// code 2 with the verification-failed text.
		HTPUser forged = new HTPUser();
		forged.userId = "10001";
		forged.token = "never-issued";
		forged.time = "0";

		HTPPlatformLoginActivity.mLoginListener.onLoginCompleted(forged);
		waitFor(() -> calls().contains("callBack(7,2,登录验证失败)"));

		// With the server stopped, the same user can't be verified at all; the engine gets code 2
		// with the plain login-failed text, and the game stays logged out.
		StubServer.stop();
		HTPPlatformLoginActivity.mLoginListener.onLoginCompleted(forged);
		waitFor(() -> calls().contains("callBack(7,2,登录失败)"));
		assertFalse(ZaltevelSdkManager.isLogined(false));

		// a report that can't reach the server is kept with its full URL, for replay
		ZaltevelSdkManager.roleNameChanged("离线");
		waitFor(() -> HTRequestCacheManager.getInstance().getRequestCaches().stream()
				.anyMatch(c -> c.getUrl().startsWith("http://api.example/rolenamechange?") && c.getUrl().contains("rolename=%E7%A6%BB%E7%BA%BF")));
	}

	@Test
	public void loginOutReachesEngineAndNextLoginWorksAgain() throws Exception {
		startGame();
		serverCall("user/reg?username=core02&password=secret2");
		loginOnScreen("core02", "secret2");

		ZaltevelSdkManager.loginOut();
		// idle lets the logout's callback, code 3, arrive before the checks.
		idle();
		assertTrue(calls().contains("callBack(7,3,注销成功)"));
		assertFalse(ZaltevelSdkManager.isLogined(false));
		// Logout starts a new login screen whose fast-login button logs back in without typing.
		// The count of code-1 callbacks must reach 2: one from loginOnScreen and one from this
		// button.
		HTPPlatformLoginActivity screen = started(HTPPlatformLoginActivity.class);
		click(screen, "ht_fast_login_btn");
		waitFor(() -> calls().stream().filter("callBack(7,1,登录成功)"::equals).count() == 2);
		assertTrue(ZaltevelSdkManager.isLogined(false));
	}

	@Test
	public void enterGameReportsOnlyWhenLoggedIn() throws Exception {
		startGame();
		// Cleared after the start, so only events from enterGame are looked at.
		clearTrackers();
		ZaltevelSdkManager.enterGame("s1", "一区", "r1", "剑客", "5", "1");
		idle();
		// Before any login, enterGame only shows a toast and sends nothing to Kochava or
		// AppsFlyer.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(String.valueOf(Feature.calls), Feature.calls.stream().anyMatch(c -> c.contains("login")));
		assertTrue(AppsFlyerLib.calls.isEmpty());

		serverCall("user/reg?username=core03&password=secret3");
		loginOnScreen("core03", "secret3");
		String uid = ZaltevelSdkManager.getuserid();
		ZaltevelSdkManager.enterGame("s1", "一区", "r1", "剑客", "5", "1");
		idle();
		// Once logged in, the same call sends the login and role-creation events keyed by the game
		// user id, and gives AppsFlyer that id as the customer id.
		assertTrue(Feature.calls.contains("event(Kochava_event_complete_login, " + uid + ")"));
		assertTrue(Feature.calls.contains("event(Kochava_event_create_role, " + uid + ")"));
		assertTrue(AppsFlyerLib.calls.contains("setCustomerUserId(" + uid + ")"));
		assertTrue(String.valueOf(AppsFlyerLib.calls), AppsFlyerLib.calls.contains("trackEvent(af_create_role, {af_score=" + uid + "})"));

		// the channel keeps the server and role: a later report carries them
		ZaltevelSdkManager.roleNameChanged("刀客");
		// report returns the newest matching entry, so this rolenamechange is read even if earlier
		// ones exist.
		waitFor(() -> report("rolenamechange") != null);
		String report = report("rolenamechange");
		for (String p : new String[]{"psid=s1", "roleid=r1", "rolename=刀客", "uid=" + uid, "level=5"}) {
			assertTrue(report, report.contains(p));
		}
	}

	@Test
	public void exitAsksGameConfirmationAndOkReachesEngine() {
		startGame();
		// loginExit and the back key both raise the same confirm dialog; only its positive button
		// sends code 100 to the engine.
		ZaltevelSdkManager.loginExit();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
		// Dismissed so that the dialog the back key opens becomes the latest one.
		dialog.dismiss();

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Showing the dialog must not reach the engine by itself.
		assertFalse(calls().contains("callBack(7,100,第三方 SDK 退出)"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(calls().contains("callBack(7,100,第三方 SDK 退出)"));
	}

	@Test
	public void levelGiftCodeAndMenuReachServerAndTrackers() throws Exception {
		startGame();
		serverCall("user/reg?username=core04&password=secret4");
		loginOnScreen("core04", "secret4");
		String uid = ZaltevelSdkManager.getuserid();
		ZaltevelSdkManager.enterGame("s2", "二区", "r2", "法师", "9", "0");
		// Cleared after enterGame so that its events don't mix with the level events.
		clearTrackers();

		// Level 9 must not count as finishing the tutorial. Level 10 does, and it reaches
		// AppsFlyer with the level and user id, then Kochava, Adjust and the server's level
		// report.
		ZaltevelSdkManager.GameLevelChanged(9);
		assertFalse(AppsFlyerLib.calls.toString().contains("af_tutorial_completion"));
		ZaltevelSdkManager.GameLevelChanged(10); // finish_guide_level
		assertTrue(AppsFlyerLib.calls.toString(), AppsFlyerLib.calls.contains("trackEvent(af_tutorial_completion, {af_level=10, af_score=" + uid + "})"));
		assertTrue(Feature.calls.toString().contains("TutorialComplete"));
		assertTrue(Adjust.calls.toString().contains("adjust_guide"));
		waitFor(() -> report("gamelevelchange?{") != null && report("gamelevelchange").contains("level=10"));

		// A code with a space, an ampersand and non-ASCII text must arrive whole in cardno, which
		// can only hold if it is encoded on the way; an unencoded ampersand would split the query.
		ZaltevelSdkManager.onUseGiftCode("VIP 2024&送");
		waitFor(() -> report("gamegiftuse") != null);
		assertTrue(report("gamegiftuse"), report("gamegiftuse").contains("cardno=VIP 2024&送"));
	}

	@Test
	public void registrationReachesAdTrackers() {
		startGame();
		clearTrackers();
		ZaltevelSdkManager.login();
		HTPPlatformLoginActivity screen = started(HTPPlatformLoginActivity.class);
		// Registration goes through the HT account page to its register form; each click first
		// checks that its button is shown.
		click(screen, "first_login_ht_login_btn");
		click(screen, "ht_platform_register_btn");
		type(screen, "ht_register_account_et", "core05");
		type(screen, "ht_register_password_et", "secret5");
		click(screen, "ht_register_btn");
		// Registration must reach all four trackers; Kochava is awaited and the others are then
		// checked at once.
		waitFor(() -> Feature.calls.toString().contains("RegistrationComplete"));
		assertTrue(AppsFlyerLib.calls.toString().contains("af_complete_registration"));
		assertTrue(Adjust.calls.toString().contains("adjust_reg"));
		assertTrue(AppEventsLogger.calls.toString().contains("fb_mobile_complete_registration"));
	}

	// ---- helpers

	/** The platform's login screen: the HT account page, account and password, login; then the engine hears code 1. */
	void loginOnScreen(String name, String password) {
		// Counts the code-1 callbacks first, so the wait below ends only on a new one even when an
		// earlier login already produced one.
		long before = calls().stream().filter("callBack(7,1,登录成功)"::equals).count();
		ZaltevelSdkManager.login();
		HTPPlatformLoginActivity screen = started(HTPPlatformLoginActivity.class);
		click(screen, "first_login_ht_login_btn");
		type(screen, "ht_login_account_et", name);
		type(screen, "ht_login_password_et", password);
		click(screen, "ht_platform_login_btn");
		waitFor(() -> calls().stream().filter("callBack(7,1,登录成功)"::equals).count() > before);
	}

	static List<String> calls() {
		return ShadowZaltevelSdkManager.calls;
	}

	static void clearTrackers() {
		Feature.calls.clear();
		AppsFlyerLib.calls.clear();
		Adjust.calls.clear();
		AppEventsLogger.calls.clear();
	}

	/**
	 * Returns the first request at index from or later that starts with prefix, or null. Starting
	 * at a count taken before the start skips requests from earlier tests.
	 */
	static String request(int from, String prefix) {
		List<String> r = StubServer.requests;
		for (int i = from; i < r.size(); i++) {
			if (r.get(i).startsWith(prefix)) {
				return r.get(i);
			}
		}
		return null;
	}

	/**
	 * Unlike request, keeps the last match, so of several reports of one kind the newest is
	 * returned; gives null when there are none.
	 */
	static String report(String prefix) {
		String last = null;
		for (String r : SdkApi.reports) {
			if (r.startsWith(prefix)) {
				last = r;
			}
		}
		return last;
	}

	/**
	 * Takes the next Intent the application started and checks that it names expected. It then
	 * builds that activity with the Intent, so the activity gets its extras; each call uses up one
	 * Intent.
	 */
	static <T extends Activity> T started(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static View view(Activity a, String name) {
		// Ids are looked up by resource name, so a missing view fails here with its name rather
		// than as a null pointer later.
		View v = a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
		assertNotNull(name, v);
		return v;
	}

	static void click(Activity a, String name) {
		View v = view(a, name);
		// Refuses hidden views so a test can't press a button the user couldn't see. It idles
		// afterwards so the click's effects have run before the next step.
		assertTrue(name + " is shown", v.isShown());
		assertTrue(v.performClick());
		idle();
	}

	static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	static JSONObject serverCall(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://api.example/" + pathAndQuery).openStream()) {
			// Returns the response's data object; getJSONObject throws if the answer has none, for
			// example on a refusal without data.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}
}
