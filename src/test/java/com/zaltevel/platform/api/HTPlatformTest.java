/*
 * Walks each job of the account platform from HTPlatform's entry points: login, register, guest
 * sign-up, quick login of a returning player, account switching, back navigation and the
 * third-party rows. Every test checks the screens and toasts, the logins the listener hears, the
 * accounts stored on the device and, where it matters, the requests the stub server saw. Timed
 * steps of quick login are advanced with idleFor, and views are found and driven by resource name
 * through the base class helpers.
 */
package com.zaltevel.platform.api;

import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;
import com.zaltevel.platform.activity.HTPPlatformLoginActivity.PAGE;
import com.zaltevel.platform.activity.HTPQuickLoginActivity;
import com.zaltevel.platform.common.HTPDBHelper;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.listener.HTPThirdPartyLoginListener.HTPLoginFrom;
import com.zaltevel.platform.model.HTPDBUser;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.notification.HTPNotificationCenter;

import host.AccountApi;
import host.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the account platform, each started through HTPlatform as HTChannel calls it. */
@RunWith(RobolectricTestRunner.class)
public class HTPlatformTest extends PlatformTestBase {

	@Test
	public void doLoginWithoutStoredAccountOpensFirstLoginPage() {
		HTPlatform.getInstance().doLogin(listener);
		// doLogin keeps the listener in the data center for the screens to report a finished login
		// to.
		assertSame(listener, HTPDataCenter.getInstance().mLoginListener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);

		// The screen follows the platform's landscape direction.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		for (String row : Arrays.asList("first_login_ht_login_btn", "htp_customer_login", "htp_phone_login", "htp_wx_login")) {
			assertTrue(row, shown(a, row));
		}
		assertNotNull(((ImageView) view(a, "htp_ht_logo")).getDrawable());
	}

	@Test
	public void accountLoginChecksInputThenLogsInStoresAndCloses() throws Exception {
		serverRegister("alice01", "secret1");
		HTPlatform.getInstance().doLogin(listener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		click(a, "first_login_ht_login_btn");

		// An empty account is checked before an empty password, and each stops locally with its
		// toast.
		click(a, "ht_platform_login_btn");
		assertEquals(str("htp_account_cannot_null"), toast());
		type(a, "ht_login_account_et", "alice01");
		click(a, "ht_platform_login_btn");
		assertEquals(str("htp_pwd_cannot_null"), toast());

		type(a, "ht_login_password_et", "wrong12");
		click(a, "ht_platform_login_btn");
		// A wrong password reaches the server and its message is shown; the listener hears nothing
		// and the screen stays open.
		waitFor(() -> "密码错误".equals(toast()));
		assertTrue(logins.isEmpty());
		assertFalse(a.isFinishing());

		type(a, "ht_login_password_et", "secret1");
		click(a, "ht_platform_login_btn");
		waitFor(() -> !logins.isEmpty());
		HTPUser user = logins.get(0);
		assertEquals("alice01", user.userName);
		// The token must be one the account stub actually issued.
		assertTrue(AccountApi.issued(user.userId, user.token));
		assertSame(user, HTPDataCenter.getInstance().mUser);
		HTPDBUser stored = HTPDBHelper.getInstance().queryWithUserName("alice01");
		// The device copy keeps an empty password and the same ltoken the login returned.
		assertEquals("", stored.password);
		assertEquals(user.ltoken, stored.ltoken);
		assertTrue(a.isFinishing());
		String sent = lastRequest("user/login");
		// The request carries the app key and channel given to init and a 32-digit lowercase hex
		// openudid.
		assertTrue(sent, sent.contains("app_key=appkey1") && sent.contains("channel_id=channel1")
				&& sent.matches(".*openudid=[0-9a-f]{32}.*"));
	}

	@Test
	public void registerPostsNotificationSavesPictureShowsCredentialsAndEnters() {
		final List<Object> registered = new ArrayList<>();
		// Registration posts HTP_USER_REGISTER with the new user id as its object; that id also
		// names the saved picture.
		HTPNotificationCenter.getInstance().register("HTP_USER_REGISTER", n -> registered.add(n.userObject));
		HTPlatform.getInstance().doLogin(listener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		click(a, "first_login_ht_login_btn");
		click(a, "ht_platform_register_btn");

		type(a, "ht_register_account_et", "bob01");
		type(a, "ht_register_password_et", "secret1");
		click(a, "ht_register_btn");
		waitFor(() -> !registered.isEmpty() && shown(a, "htp_uname_tv"));
		String uid = (String) registered.get(0);
		assertEquals(str("htp_account") + "bob01", text(a, "htp_uname_tv"));
		assertEquals(str("htp_pwd") + "secret1", text(a, "htp_upw_tv"));
		assertEquals(str("htp_save_photo"), text(a, "ht_save_photo_tv"));
		// The credentials picture lands in the public Pictures folder as the user id, an
		// underscore and the name, with .png, and must not be empty.
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), uid + "_bob01.png");
		assertTrue(picture.length() > 0);

		click(a, "customer_login_enter");
		waitFor(() -> !logins.isEmpty());
		assertEquals(uid, logins.get(0).userId);
		assertTrue(a.isFinishing());
	}

	@Test
	public void guestPageComesFilledRegistersAndEnters() {
		// Counts URLs seen before this test so only its own requests are checked afterwards.
		int sent = StubServer.urls.size();
		HTPlatform.getInstance().doLogin(listener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		click(a, "htp_customer_login");
		// The guest page comes with a generated name and password already filled in.
		String name = text(a, "register_account_et");
		String password = text(a, "register_password_et");
		assertFalse(name.isEmpty() || password.isEmpty());

		click(a, "ht_customer_register_bt");
		waitFor(() -> shown(a, "htp_uname_tv"));
		assertEquals(str("htp_account") + name, text(a, "htp_uname_tv"));
		assertEquals(str("htp_pwd") + password, text(a, "htp_upw_tv"));

		click(a, "customer_login_enter");
		waitFor(() -> !logins.isEmpty());
		assertEquals(name, logins.get(0).userName);
		assertTrue(a.isFinishing());
		// the password goes in the request body, never in a URL
		List<String> urls = StubServer.urls.subList(sent, StubServer.urls.size());
		assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.startsWith("/user/reg")) && urls.stream().noneMatch(u -> u.contains("password=")));
	}

	@Test
	public void firstLoginPageShowsTheRowsTheServerNames() {
		// With only id 5 listed the phone row shows and the wx and guest rows are hidden.
		HTPDataCenter.getInstance().mLoginType = "{\"login_info\":[{\"id\":5}]}";
		HTPlatform.getInstance().doLogin(listener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		assertTrue(shown(a, "htp_phone_login"));
		assertFalse(shown(a, "htp_wx_login") || shown(a, "htp_customer_login"));
	}

	@Test
	public void returningPlayerIsWelcomedAndQuickLoggedIn() throws Exception {
		// A stored account makes doLogin open the quick login screen instead of the login page.
		store(serverRegister("carol01", "secret1"));
		HTPlatform.getInstance().doLogin(listener);
		HTPQuickLoginActivity a = started(HTPQuickLoginActivity.class);
		// After a short idle the welcome popup shows the stored name.
		idleFor(100);
		assertTrue(popup().isShowing());
		View title = popup().getContentView().findViewById(id(popup().getContentView(), "htp_quick_title"));
		assertEquals(str("htp_welcome_back") + "carol01", ((TextView) title).getText().toString());

		// 2500 ms more brings the success toast, yet the listener is still not called; it gets the
		// login only after a further 850 ms.
		idleFor(2500);
		waitFor(() -> str("htp_login_sucess").equals(toast()));
		assertTrue(logins.isEmpty());
		idleFor(850);
		assertEquals("carol01", logins.get(0).userName);
		assertTrue(AccountApi.issued(logins.get(0).userId, logins.get(0).token));
		// The device's ltoken is replaced with the one from this login.
		assertEquals(logins.get(0).ltoken, HTPDBHelper.getInstance().queryWithUserName("carol01").ltoken);
		assertTrue(a.isFinishing());
	}

	@Test
	public void returningPlayerSwitchesToLoginViewAndPicksAnotherStoredAccount() throws Exception {
		store(serverRegister("dave01", "secret1"));
		store(serverRegister("erin01", "secret1"));
		HTPlatform.getInstance().doLogin(listener);
		HTPQuickLoginActivity quick = started(HTPQuickLoginActivity.class);
		idleFor(100);
		// The switch button closes the quick screen, and the full login page opens next.
		click(popup().getContentView().findViewById(id(popup().getContentView(), "htp_quick_switch_bt")));
		assertTrue(quick.isFinishing());

		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		// The account stored last fills the field.
		assertEquals("erin01", text(a, "htp_login_account_et"));
		click(a, "other_login_btn");
		assertTrue(shown(a, "first_login_ht_login_btn"));
		// Back from the other-login page returns to the stored-account view.
		back(a);
		assertTrue(shown(a, "ht_fast_login_btn"));

		click(a, "htp_drop_icon_image");
		assertTrue(popup().isShowing());
		View row = dropDownRow(0);
		// Picking a drop-down row fills the field with that account.
		click(row.findViewById(id(row, "htp_pop_textview")));
		assertEquals("dave01", text(a, "htp_login_account_et"));
		click(a, "ht_fast_login_btn");
		waitFor(() -> !logins.isEmpty());
		assertEquals("dave01", logins.get(0).userName);
		// Logging in with the picked account keeps both stored accounts, in this order.
		assertEquals(Arrays.asList("erin01", "dave01"), storedNames());
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchingStopsTheDelayedQuickLoginSoTheLatestAccountStillEnters() throws Exception {
		store(serverRegister("gina01", "secret1"));
		store(serverRegister("hank01", "secret1"));
		HTPlatform.getInstance().doLogin(listener);
		started(HTPQuickLoginActivity.class);
		idleFor(100);
		click(popup().getContentView().findViewById(id(popup().getContentView(), "htp_quick_switch_bt")));
		// The wait runs past quick login's delay; the fast login afterwards must still enter with
		// the latest stored account.
		idleFor(3000);

		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		assertEquals("hank01", text(a, "htp_login_account_et"));
		click(a, "ht_fast_login_btn");
		waitFor(() -> !logins.isEmpty());
		assertEquals("hank01", logins.get(0).userName);
	}

	@Test
	public void backKeyGoesWhereEachPageSendsIt() {
		HTPlatform.getInstance().doLogin(listener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		// On the first page back does not close the activity.
		back(a);
		assertTrue(shown(a, "first_login_ht_login_btn"));
		assertFalse(a.isFinishing());

		click(a, "first_login_ht_login_btn");
		back(a);
		// pageStack holds the pages visited, and back returns to the one below the top.
		assertEquals(PAGE.FIRSTLOGIN, HTPPlatformLoginActivity.pageStack.peek());
		assertTrue(shown(a, "first_login_ht_login_btn"));

		click(a, "htp_customer_login");
		back(a);
		assertTrue(shown(a, "first_login_ht_login_btn"));

		click(a, "first_login_ht_login_btn");
		click(a, "ht_platform_register_btn");
		back(a);
		assertEquals(PAGE.HTLOGINT, HTPPlatformLoginActivity.pageStack.peek());
		assertTrue(shown(a, "ht_platform_login_btn"));

		click(a, "ht_platform_forget_pw_bt");
		back(a);
		assertTrue(shown(a, "ht_platform_login_btn"));

		click(a, "ht_platform_forget_pw_bt");
		// ht_know_bt on the forgot-password page jumps to the first page, not to the page it came
		// from.
		click(a, "ht_know_bt");
		assertEquals(PAGE.FIRSTLOGIN, HTPPlatformLoginActivity.pageStack.peek());
		assertTrue(shown(a, "first_login_ht_login_btn"));
	}

	@Test
	public void thirdPartyRowsHandTheirPlatformToTheListenerAndClose() {
		final List<HTPLoginFrom> clicked = new ArrayList<>();
		// The third-party listener gets the platform of the clicked row, and the activity closes
		// after handing it over.
		HTPlatform.setThirdPartyLoginListener(clicked::add);
		for (String row : Arrays.asList("htp_phone_login", "htp_wx_login")) {
			HTPlatform.getInstance().doLogin(listener);
			HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
			click(a, row);
			assertTrue(a.isFinishing());
		}
		// The phone row hands over Google and the wx row FackBook, with the enum names as they
		// stand.
		assertEquals(Arrays.asList(HTPLoginFrom.Google, HTPLoginFrom.FackBook), clicked);
	}

	@Test
	public void doSwitchAccountOpensLoginScreenEvenWithStoredAccounts() throws Exception {
		store(serverRegister("frank01", "secret1"));
		// Unlike doLogin, switching skips quick login and opens the full login page, filled with
		// the stored account.
		HTPlatform.getInstance().doSwitchAccount(listener);
		assertSame(listener, HTPDataCenter.getInstance().mLoginListener);
		HTPPlatformLoginActivity a = started(HTPPlatformLoginActivity.class);
		assertEquals("frank01", text(a, "htp_login_account_et"));
	}
}
