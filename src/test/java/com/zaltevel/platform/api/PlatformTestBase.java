/*
 * Each test starts with the server running and AccountApi reset. It clears the user and the
 * third-party login listener held by HTPDataCenter, inits HTPlatform with a freshly built
 * activity, and waits until the login types are loaded. Helpers look views up by resource name
 * instead of through an R class, click only views that are shown, and idle the main looper after
 * each action so that posted work runs before the test checks anything. Other helpers read the
 * server's request log, call the server over HTTP directly, and write to or read from the local
 * account table through HTPDBHelper.
 */
package com.zaltevel.platform.api;

import static com.zaltevel.channel.GameRun.idle;
import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.model.HTPDBUser;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPUser;

import host.AccountApi;
import host.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the platform as HTChannel does (init with the game's activity) against the stand-in server. */
abstract class PlatformTestBase {

	/** The game's activity, which HTChannel hands to HTPlatform.init. */
	Activity game;
	/**
	 * Filled in the order onLoginCompleted fires, so a test can check both how many logins
	 * happened and which user came last.
	 */
	final List<HTPUser> logins = new ArrayList<>();
	final HTPLoginListener listener = new HTPLoginListener() {
		@Override
		public void onLoginCompleted(HTPUser user) {
			logins.add(user);
		}

		@Override
		public void onLoginFailed(HTPError error) {
			// A failed login is never expected here, so it fails the running test at once with the
			// error's message instead of being recorded.
			fail("login failed: " + error.message);
		}
	};

	@Before
	public void startPlatform() {
		// The server is started and AccountApi reset before init, so whatever init asks for meets
		// the same server state in every test.
		StubServer.start();
		AccountApi.reset();
		// HTPDataCenter is a singleton that outlives each test; clearing the user and the
		// third-party listener keeps a login from an earlier test out of this one.
		HTPDataCenter.getInstance().mUser = null;
		HTPDataCenter.getInstance().mThirdPartyLoginListener = null;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		HTPlatform.getInstance().init(game, HTPlatform.HTPlatformDirection.Landscape, "appkey1", "secret1", "channel1", "cn", "zh");
		// init does not finish its setup before returning, so the test blocks until mLoginType
		// holds "login_info" and never starts against a half-set-up platform.
		waitFor(() -> HTPDataCenter.getInstance().mLoginType.contains("login_info"));
	}

	/** Builds the activity that the platform started last. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T started(Class<T> expected) {
		// getNextStartedActivity takes an intent off the queue, so two calls with no start between
		// them return null the second time and fail the assertion.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The platform only sends the intent; building the activity from it runs create through
		// resume so that its views can be found.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int id(View root, String name) {
		// An unknown name gives 0, which findViewById in view turns into null and an assertion
		// failure.
		return root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
	}

	static View view(Activity a, String name) {
		View v = a.findViewById(id(a.getWindow().getDecorView(), name));
		assertNotNull(name, v);
		return v;
	}

	/** Clicks a view the player can see. */
	static void click(Activity a, String name) {
		click(view(a, name));
	}

	static void click(View v) {
		// A hidden view is never clicked, since a player could not reach it; performClick returns
		// false when the view has no click listener, which also fails.
		assertTrue(v + " is shown", v.isShown());
		assertTrue(v.performClick());
		// Runs the work the click posted to the main looper, so the test sees its effect.
		idle();
	}

	static boolean shown(Activity a, String name) {
		View v = a.findViewById(id(a.getWindow().getDecorView(), name));
		// Unlike view, a missing view is not an error here and reads as not shown.
		return v != null && v.isShown();
	}

	static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	String str(String name) {
		// Resolves the string by name through the game activity, so it only works after
		// startPlatform has set game.
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Row i of HTLoginView's account drop-down on screen. */
	static View dropDownRow(int i) {
		// ListView children exist only for rows laid out on screen, so i counts from the first
		// visible row.
		return ((ListView) popup().getContentView()).getChildAt(i);
	}

	/** The parameters of the last request to path, as the server got them. */
	static String lastRequest(String path) {
		String last = null;
		for (String request : StubServer.requests) {
			// Keeps the latest match: with requests "login?a" then "login?b" and path "login", the
			// result is "login?b". The "?" keeps "user/reg" from matching "user/register".
			last = request.startsWith(path + "?") ? request : last;
		}
		assertNotNull(path, last);
		return last;
	}

	/** Registers an account on the server directly and returns the data it issued. */
	static JSONObject serverRegister(String name, String password) throws Exception {
		return serverCall("user/reg?username=" + name + "&password=" + password);
	}

	static JSONObject serverCall(String pathAndQuery) throws Exception {
		// A real HTTP call to the host that the test server answers; the body must be JSON with a
		// "data" object, or getJSONObject throws.
		try (InputStream in = new URL("http://api.example/" + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	/** Stores an account on this device as a login would. */
	static void store(JSONObject data) throws Exception {
		HTPDBUser u = new HTPDBUser();
		u.userId = data.getString("uid");
		u.userName = data.getString("username");
		// The password stays empty; the account carries the ltime and ltoken that the server
		// issued instead.
		u.password = "";
		u.ltime = data.getString("ltime");
		u.ltoken = data.getString("ltoken");
		u.mobile = data.getString("mobile");
		// This goes through the same HTPDBHelper singleton whose query feeds storedNames.
		HTPDBHelper.getInstance().update(u);
	}

	static List<String> storedNames() {
		List<String> names = new ArrayList<>();
		// Names come back in the order that query returns them.
		for (HTPDBUser u : HTPDBHelper.getInstance().query()) {
			names.add(u.userName);
		}
		return names;
	}
}
