/*
 * Exercises the account platform's failure paths through the PlatformTestBase helpers: register
 * input rules and their toasts, a name the server already holds, a stale quick-login token, an
 * unreachable server during init and login, and deleting the only stored account. Each check reads
 * the activity HTPlatform started and the toast it shows; where no request should go out, it
 * counts the requests the stub server saw.
 */
package com.zaltevel.platform.api;

import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.activity.HTPQuickLoginActivity;
import com.zaltevel.platform.common.HTPDataCenter;

import host.StubServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The faults the platform's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HTPlatformFaultTest extends PlatformTestBase {

	@Test
	public void registerRulesShowTheirToastsAndATakenNameTheServersMessage() throws Exception {
		HTPlatform.getInstance().doLogin(listener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		click(a, "first_login_ht_login_btn");
		click(a, "ht_platform_register_btn");
		// Each row is account, password and the string resource of the expected toast; the name
		// length rule is hit by a 3-character and a 17-character name, the password length rule by
		// 5 characters.
		String[][] rules = {
				{"", "secret1", "htp_account_cannot_null"},
				{"bob01", "", "htp_pwd_cannot_null"},
				{"1bob", "secret1", "htp_account_start_with_letter"},
				{"bob!1", "secret1", "htp_account_letter_with_number"},
				{"bob", "secret1", "htp_account_length"},
				{"bob4567890abcdefg", "secret1", "htp_account_length"},
				{"bob01", "12345", "htp_pwd_length"},
		};
		// Local checks must stop the form before any user/reg request, which the count taken after
		// the agreement check shows.
		int registrations = registrations();
		for (String[] rule : rules) {
			type(a, "ht_register_account_et", rule[0]);
			type(a, "ht_register_password_et", rule[1]);
			click(a, "ht_register_btn");
			assertEquals(rule[0] + "/" + rule[1], str(rule[2]), toast());
		}
		type(a, "ht_register_account_et", "bob01");
		type(a, "ht_register_password_et", "secret1");
		// Unchecking the agreement box blocks an otherwise valid form with its own toast.
		view(a, "htp_checkBox").performClick();
		click(a, "ht_register_btn");
		assertEquals(str("htp_please_read"), toast());
		assertEquals(registrations, registrations());

		view(a, "htp_checkBox").performClick();
		// The box is checked again and the same name registered directly on the server, so this
		// time the server, not a local rule, refuses it.
		serverRegister("bob01", "other12");
		click(a, "ht_register_btn");
		waitFor(() -> "账号已存在".equals(toast()));
		// After the refusal the register form stays on screen.
		assertTrue(shown(a, "ht_register_btn"));
	}

	private static int registrations() {
		int n = 0;
		for (String request : StubServer.requests) {
			n += request.startsWith("user/reg?") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void staleQuickTokenShowsServerMessageAndOpensLoginScreen() throws Exception {
		store(serverRegister("gina01", "secret1"));
		// The account is stored, then logged in directly on the server, so the token kept on the
		// device is stale by the time quick login uses it.
		serverCall("user/login?username=gina01&password=secret1");
		HTPlatform.getInstance().doLogin(listener);
		HTPQuickLoginActivity quick = started(HTPQuickLoginActivity.class);
		// Quick login waits before acting; 2600 ms of looper time runs past that wait.
		idleFor(2600);
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		assertTrue(quick.isFinishing());
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		// The login screen opens with the stored name, and the listener heard no login.
		assertEquals("gina01", text(a, "htp_login_account_et"));
		assertTrue(logins.isEmpty());
	}

	@Test
	public void serverUnreachableKeepsSavedLoginTypesAndFailsLoginWithMessage() throws Exception {
		// The login types loaded in setup; init with the server down must put them back rather
		// than leave them null.
		JSONObject saved = new JSONObject(HTPDataCenter.getInstance().mLoginType);
		StubServer.stop();
		try {
			HTPDataCenter.getInstance().mLoginType = null;
			HTPlatform.getInstance().init(game, HTPlatform.HTPlatformDirection.Landscape, "appkey1", "secret1", "channel1", "cn", "zh");
			assertEquals(saved.toString(), HTPDataCenter.getInstance().mLoginType);

			HTPlatform.getInstance().doLogin(listener);
			HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
			// Both third-party rows show, read from the kept login types.
			assertTrue(shown(a, "htp_phone_login") && shown(a, "htp_wx_login"));
			click(a, "first_login_ht_login_btn");
			type(a, "ht_login_account_et", "hank01");
			type(a, "ht_login_password_et", "secret1");
			click(a, "ht_platform_login_btn");
			waitFor(() -> "网络连接失败，请稍后重试".equals(toast()));
			assertFalse(a.isFinishing());
			assertTrue(logins.isEmpty());
		} finally {
			// Restarted in finally so a failure here cannot leave later tests without a server.
			StubServer.start();
		}
	}

	@Test
	public void deletingTheLastStoredAccountEmptiesTheLoginView() throws Exception {
		store(serverRegister("ivy01", "secret1"));
		HTPlatform.getInstance().doSwitchAccount(listener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		// Opens the stored-account drop-down; row 0 is the only account.
		click(a, "htp_drop_icon_image");
		View row = dropDownRow(0);
		click(row.findViewById(id(row, "htp_pop_delete")));
		assertEquals(str("htp_del_account_success"), toast());
		assertEquals(Arrays.asList(), storedNames());
		assertEquals("", text(a, "htp_login_account_et"));

		// With the field empty the fast login is refused locally and the screen stays open.
		click(a, "ht_fast_login_btn");
		assertEquals(str("htp_account_cannot_null"), toast());
		assertFalse(a.isFinishing());
	}
}
