/*
 * Drives the login screen's Google and Facebook rows through a GameRun and checks what reaches the
 * engine, the server and the log. Successful logins wait for callBack(7,1,登录成功) and then check the
 * platform id and user id. Cancelled or failed logins must leave the user logged out with no
 * loginverify request. One test also checks the channel id read from an entry name in the APK's
 * META-INF.
 */
package com.zaltevel.channel;

import static com.zaltevel.channel.GameRun.calls;
import static com.zaltevel.channel.GameRun.idle;
import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zaltevel.facebook.HTFaceBook;
import com.zaltevel.facebook.HTFaceBookLoginListener;
import com.zaltevel.facebook.HTFacebookLoginController;
import com.zaltevel.platform.common.HTPDataCenter;

import host.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.TerransForce.ZaltevelSdkManager;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Google and Facebook login from the login screen's first page, verified by the server. */
@RunWith(RobolectricTestRunner.class)
public class HTChannelLoginTest {

	/**
	 * Before each test it starts the stub server, clears the engine's calls and installs billing;
	 * after each test it resets the SDK's singletons.
	 */
	@Rule
	public final GameRun run = new GameRun();

	/**
	 * Returns the messages the SDK logged under its HTGameProxySDK tag, in order.
	 */
	private static List<String> sdkErrors() {
		return ShadowLog.getLogsForTag("HTGameProxySDK").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** The screen answers and the SDK has no login to report. */
	private void answerLogsInNobody(IntentForResult screen, int resultCode, Intent data) {
		// Counted first, so only requests sent after this answer are checked for loginverify.
		int requests = StubServer.requests.size();
		shadowOf(run.game).receiveResult(screen.intent, resultCode, data);
		idle();
		assertFalse(ZaltevelSdkManager.isLogined(false));
		// No login callback may have reached the engine at any point in this test, not just since
		// this answer.
		assertTrue(calls().stream().noneMatch(c -> c.startsWith("callBack(7,1,")));
		assertTrue(StubServer.requests.subList(requests, StubServer.requests.size()).stream().noneMatch(r -> r.startsWith("loginverify")));
	}

	@Test
	public void channelNamedInTheApksMetaInfReachesThePlatform() throws Exception {
		File apk = File.createTempFile("channel", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			// An empty entry is enough: the expected channel id 1001 is carried by the entry's
			// name.
			out.putNextEntry(new ZipEntry("META-INF/channel-gp-1001"));
		}
		// Set before start, so the SDK reads the temporary APK as the app's own.
		run.app.getApplicationInfo().sourceDir = apk.getPath();
		run.start();
		assertEquals("1001", HTPDataCenter.getInstance().mChannelId);
	}

	@Test
	public void googleRowSignsInAndServerVerifiedAccountReachesEngine() {
		run.start();
		IntentForResult signIn = run.clickLoginRow("htp_phone_login");
		// The htp_phone_login row opens Google sign-in with the expected client id.
		assertEquals(GoogleSignIn.SIGN_IN_ACTION, signIn.intent.getAction());
		assertEquals("google-client-id.apps.example", signIn.intent.getStringExtra(GoogleSignIn.EXTRA_CLIENT_ID));

		shadowOf(run.game).receiveResult(signIn.intent, Activity.RESULT_OK, GameRun.googleAccount("ann@example.com", "tok-ann"));
		// Verification goes through the server on a background thread, so the test polls instead
		// of idling once.
		waitFor(() -> calls().contains("callBack(7,1,登录成功)"));
		assertEquals("google", ZaltevelSdkManager.getplatformId());
		assertEquals("ann@example.com", ZaltevelSdkManager.getplatformUserId());
		assertTrue(ZaltevelSdkManager.isLogined(false));
	}

	@Test
	public void cancelledGoogleSignInOrOneWithoutIdTokenLogsInNobody() {
		run.start();
		answerLogsInNobody(run.clickLoginRow("htp_phone_login"), Activity.RESULT_CANCELED, null);
		// An OK result that carries an email but no id token must also fail, and it logs the
		// message checked below.
		answerLogsInNobody(run.clickLoginRow("htp_phone_login"), Activity.RESULT_OK,
				new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "bob@example.com"));
		assertTrue(sdkErrors().contains("GoogleSignInResult is fail id token is null"));
	}

	@Test
	public void facebookRowLogsInWithGraphProfileAndServerVerifiedAccountReachesEngine() {
		run.start();
		IntentForResult login = run.clickLoginRow("htp_wx_login");
		// The htp_wx_login row starts Facebook's login with its login request code.
		assertEquals(LoginManager.LOGIN_ACTION, login.intent.getAction());
		assertEquals(CallbackManager.LOGIN_REQUEST_CODE, login.requestCode);

		shadowOf(run.game).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
				.putExtra("token", "fb-token").putExtra("id", "fb-42").putExtra("name", "Ann").putExtra("email", "ann@fb.example"));
		waitFor(() -> calls().contains("callBack(7,1,登录成功)"));
		assertEquals("facebook", ZaltevelSdkManager.getplatformId());
		assertEquals("fb-42", ZaltevelSdkManager.getplatformUserId());
		// reduce keeps the last loginverify request, the one this login sent; its query must carry
		// the token, name and email from the result.
		String verify = StubServer.requests.stream().filter(r -> r.startsWith("loginverify")).reduce((a, b) -> b).get();
		for (String p : new String[]{"access_token=fb-token", "account_name=Ann", "email=ann@fb.example"}) {
			assertTrue(verify, verify.contains(p));
		}
	}

	@Test
	public void facebookResultReachesTheListenerSetAfterTheControllerWasMade() {
		run.start();
		// The controller exists before the listener is set, so the result must reach whichever
		// listener HTFaceBook holds when the result arrives.
		HTFacebookLoginController controller = HTFacebookLoginController.getInstance();
		List<String> heard = new ArrayList<>();
		HTFaceBook.getInstance().setLoginListener(new HTFaceBookLoginListener() {
			@Override
			public void onHTFaceBookLoginCompleted(JSONObject user, String token) {
				heard.add(token);
			}

			@Override
			public void onHTFaceBookLoginCancel(String message) {
				heard.add(message);
			}

			@Override
			public void onHTFaceBookLoginFailed(String message) {
				heard.add(message);
			}
		});
		controller.login(run.game);
		// Fed straight to the callback manager, the error is heard at once; List.of("network")
		// also shows it is heard exactly once.
		controller.getCallbackManager().onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
		assertEquals(List.of("network"), heard);
	}

	@Test
	public void cancelledOrFailedFacebookLoginReachesChannelListenerAndLogsInNobody() {
		run.start();
		// A cancel and an error each log their own message, and the error also shows a toast.
		answerLogsInNobody(run.clickLoginRow("htp_wx_login"), Activity.RESULT_CANCELED, null);
		assertTrue(sdkErrors().contains("face login fail. error=face book onCancel"));

		answerLogsInNobody(run.clickLoginRow("htp_wx_login"), Activity.RESULT_OK, new Intent().putExtra("error", "network"));
		assertTrue(sdkErrors().contains("face login fail. error=network"));
		assertEquals("face book onError: network", ShadowToast.getTextOfLatestToast());
	}
}
