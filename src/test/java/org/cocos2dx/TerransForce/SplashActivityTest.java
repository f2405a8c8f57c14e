/*
 * Tests SplashActivity's storage-permission flow when the permission is not granted at launch.
 * explainAskAndAnswer covers the steps both cases share: the explanation dialog, the permission
 * request it starts for result, and a simulated answer from the user. The two tests then check the
 * granted path, which starts TerransForce and finishes the splash. They also check the refused
 * path, which shows a second dialog whose button opens the app-details settings and ends the
 * process with status 0.
 */
package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.heartsnet.cch.gptwo.R;
import com.ixbetra.permissions.Permission;
import com.zaltevel.api.ExitCatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The storage-permission gate, without the permission at start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	Application app;
	SplashActivity splash;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		// setup() runs the whole create-to-resume cycle, and with storage not granted the
		// explanation dialog is up when it returns.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Checks the explanation dialog, presses its button and answers the request as the user does. */
	void explainAskAndAnswer(int answer) {
		AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.permissions_dialog_title), shadowOf(explain).getTitle().toString());
		assertEquals(app.getString(R.string.permissions_dialog_message) + app.getString(R.string.permissions_dialog_storage),
				shadowOf(explain).getMessage().toString());
		// Nothing may start before the user presses the dialog's button.
		assertNull(shadowOf(splash).getNextStartedActivity());

		explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the permission request as an activity started for result, with the
		// asked names as an extra.
		Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
		String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertArrayEquals(Permission.Group.STORAGE, asked);
		if (answer == PackageManager.PERMISSION_GRANTED) {
			// The shadow app is granted the permissions as well as sent the result, so any later
			// permission check agrees with the answer.
			shadowOf(app).grantPermissions(asked);
		}
		shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer, answer}));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void grantedOpensTheGame() {
		explainAskAndAnswer(PackageManager.PERMISSION_GRANTED);

		assertEquals(TerransForce.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void refusedOpensSettingsAndEndsTheProcess() {
		explainAskAndAnswer(PackageManager.PERMISSION_DENIED);
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_tip), shadowOf(missing).getTitle().toString());
		assertEquals(app.getString(R.string.permissions_dialog_miss_msg), shadowOf(missing).getMessage().toString());
		assertEquals(app.getString(R.string.permissions_dialog_miss_reset_setting),
				missing.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// The click ends the process; statusOf runs it and returns the exit status, which must be
		// 0.
		assertEquals(0, ExitCatcher.statusOf(() -> {
			missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		Intent settings = shadowOf(splash).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings intent opens the details page of this app's package.
		assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
		assertTrue(splash.isFinishing());
	}
}
