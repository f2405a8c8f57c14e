/*
 * Tests the TerransForce game shell on a 1024x768 landscape screen under AppStart.Runner. The
 * server is running, the package has a signature, and storage is granted. The long start test
 * follows a launch from start to finish. It covers setup at application level, LoadLibs's handling
 * of an update library on external storage, SplashActivity handing over to TerransForce, the
 * padding layout and library setup, and the forwarding of pause and resume to Adjust. The other
 * tests call the static entry points directly: pushMessage's alarms leading into
 * TFNotifitionService, the TFWebView overlay, screen flags and orientation, and view intents and
 * saving to the gallery.
 */
package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;
import com.ixbetra.permissions.Permission;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;

import host.AppStart;
import host.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;

/** The game shell's jobs, started as the host or the engine's native code starts them. */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class TerransForceTest {
	Application app;

	@Before
	public void installed() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// Gives the package a signature, so any code that reads the package's signatures finds
		// one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature("0a1b2c3d")};
		// With storage granted, SplashActivity shows no permission dialog and starts TerransForce
		// at once, as the start test asserts.
		shadowOf(app).grantPermissions(Permission.Group.STORAGE);
	}

	TerransForce game() {
		// Builds and resumes a fresh TerransForce, which the static entry points in the tests
		// below are called against.
		return Robolectric.buildActivity(TerransForce.class).setup().get();
	}

	@Test
	public void startOpensTheGameWhichSetsEverythingUp() throws Exception {
		// the application, created before the test; its activation request runs in the background
		for (int i = 0; i < 500 && !StubServer.requests.contains("init/active?{appkey=PLACEHOLDER_APP_KEY}"); i++) {
			// Polls up to 500 times at 10 ms apart, about 5 s in all, because the request runs on
			// a background thread started before the test.
			Thread.sleep(10);
		}
		assertTrue(StubServer.requests.toString(), StubServer.requests.contains("init/active?{appkey=PLACEHOLDER_APP_KEY}"));
		assertTrue(Adjust.calls.toString(), Adjust.calls.stream().anyMatch(c -> c.startsWith("onCreate(")));
		assertSame(app, FileDownloader.context);
		assertEquals(20, FileDownloader.post2UIInterval);
		assertEquals(1, FileDownloader.handleSubPackageSize);

		// a notification posted earlier, and an update library on external storage
		Robolectric.buildService(TFNotifitionService.class).create().get().showNotification();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(com.zaltevel.sdk.R.string.app_name));
		// Marks external storage as mounted, so that the update file below can be written and
		// found.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File update = new File(Environment.getExternalStorageDirectory(), "playmore/" + app.getPackageName() + "/TFDebug/libTerransForceUpdate.so");
		update.getParentFile().mkdirs();
		Files.write(update.toPath(), new byte[]{1, 2, 3});
		// a release build leaves it alone; a debuggable one copies it into the app and loads it
		// from there (the host can't load this one)
		File copy = new File(app.getDir("libs", Context.MODE_PRIVATE), "libTerransForceUpdate.so");
		TerransForce.LoadLibs(app);
		// FLAG_DEBUGGABLE is not set yet at this point.
		assertFalse(copy.exists());
		// Sets the flag on the same ApplicationInfo object that LoadLibs receives through app.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		try {
			TerransForce.LoadLibs(app);
			fail("loaded a library that is no library");
		} catch (UnsatisfiedLinkError expected) {
			// The error message starts with the copy's path, which shows the load was tried from
			// app-private storage and not from external storage.
			assertTrue(expected.getMessage(), expected.getMessage().startsWith(copy.getPath()));
		}
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
		// once the app is updated, the older copy gives way to the bundled library
		assertTrue(update.delete());
		// A lastUpdateTime one second after the copy's modification time makes the app count as
		// updated since the copy was made.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = copy.lastModified() + 1000;
		TerransForce.LoadLibs(app);
		// The delete must succeed, so the copy is still on disk after this LoadLibs call.
		assertTrue(copy.delete());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TerransForce.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Counts the calls made so far, so that only those from the game's start are checked
		// below.
		int crashReports = CrashReport.calls.size();
		// Started from the splash's own intent.
		ActivityController<TerransForce> controller = Robolectric.buildActivity(TerransForce.class, next).setup();
		TerransForce game = controller.get();

		assertSame(game, GCloudVoiceEngine.activity);
		// 1024x768 is taller than 960x640: 43 px padding images above and below the 682.7 px scene
		FrameLayout content = game.findViewById(android.R.id.content);
		// The GL view, followed by the two padding images.
		assertEquals(3, content.getChildCount());
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertSame(content.getChildAt(0), PluginWrapper.glSurfaceView);
		FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams();
		FrameLayout.LayoutParams bottom = (FrameLayout.LayoutParams) content.getChildAt(2).getLayoutParams();
		assertTrue(content.getChildAt(1) instanceof ImageView && content.getChildAt(2) instanceof ImageView);
		assertEquals(43, top.topMargin + top.height);
		// The bottom image starts at 768 - 43 = 725, mirroring the top image.
		assertEquals(768 - 43, bottom.topMargin);
		assertEquals(game, com.zaltevel.common.HTDataCenter.getInstance().mContext);
		// The notification posted earlier is gone once the game is up.
		assertNull(shadowOf(nm).getNotification(com.zaltevel.sdk.R.string.app_name));
		assertTrue(CrashReport.calls.subList(crashReports, CrashReport.calls.size()).contains("initCrashReport(YOUR_BUGLY_APP_ID, false)"));

		controller.pause();
		// Each lifecycle step is forwarded to Adjust as its most recent call.
		assertEquals("onPause()", Adjust.calls.get(Adjust.calls.size() - 1));
		controller.resume();
		assertEquals("onResume()", Adjust.calls.get(Adjust.calls.size() - 1));

		// a screen no taller than 960x640 gets no padding
		RuntimeEnvironment.setQualifiers("w1280dp-h720dp-land");
		assertEquals(1, ((FrameLayout) game().findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void pushMessageAlarmReachesReceiverServiceAndNotification() throws Exception {
		game();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// With auto-schedule on, the shadow fires an alarm once the looper clock passes its
		// trigger time.
		ShadowAlarmManager.setAutoSchedule(true);
		// The shadow clock, which is the clock the alarm's trigger time is compared with.
		long now = ShadowSystem.currentTimeMillis();
		// A delay of 60 s and a repeat of 1 give a one-shot RTC alarm at now + 60000 ms with an
		// interval of 0.
		TerransForce.pushMessage("体力已回满", 60, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(now + 60000, alarm.triggerAtTime);
		assertEquals(0, alarm.interval);

		// Advancing 61 s passes the 60 s trigger, so the alarm fires and the service start is
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(TFNotifitionService.class.getName(), start.getComponent().getClassName());
		// The shadow only records the start, so the service is built by hand from that intent to
		// run onStartCommand.
		Robolectric.buildService(TFNotifitionService.class, start).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications use the app_name resource id as their id; the later "now" check reads the
		// same id.
		Notification shown = shadowOf(nm).getNotification(com.zaltevel.sdk.R.string.app_name);
		assertEquals("体力已回满", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens TerransForce.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertTrue(shadowOf(shown.contentIntent).isActivity());
		assertEquals(TerransForce.class.getName(), open.getComponent().getClassName());

		// more than one repeat: the alarm repeats every delay seconds
		int scheduled = shadowOf(am).getScheduledAlarms().size();
		// A delay of 30 with 3 repeats gives a repeat interval of 30 × 1000 = 30000 ms.
		TerransForce.pushMessage("again", 30, 3);
		alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(30000, alarm.interval);
		// another message keeps the earlier alarm
		TerransForce.pushMessage("tomorrow", 86400, 1);
		// Two more alarms are added alongside the earlier ones; none is replaced.
		assertEquals(scheduled + 2, shadowOf(am).getScheduledAlarms().size());

		// TFNotification hands its message to the service at once
		Robolectric.buildActivity(TFNotification.class).setup();
		TFNotification.pushMessage("now", 60, 5);
		start = shadowOf(app).getNextStartedService();
		assertEquals(TFNotifitionService.class.getName(), start.getComponent().getClassName());
		// Started by hand from the recorded intent, as above.
		Robolectric.buildService(TFNotifitionService.class, start).create().startCommand(0, 2);
		shown = shadowOf(nm).getNotification(com.zaltevel.sdk.R.string.app_name);
		assertEquals("now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void webOverlay() throws Exception {
		TerransForce game = game();
		TFWebView.displayWebView(10, 20, 300, 200);
		FrameLayout content = game.findViewById(android.R.id.content);
		// The overlay is added as the last child of content, with its WebView as the first child
		// of a LinearLayout.
		LinearLayout layout = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		WebView web = (WebView) layout.getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) web.getLayoutParams();
		// The arguments map in order to the left margin, top margin, width and height.
		assertArrayEquals(new int[]{10, 20, 300, 200}, new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
		assertTrue(web.getSettings().getJavaScriptEnabled());

		TFWebView.updateURL("http://api.example/notice.html");
		assertEquals("http://api.example/notice.html", shadowOf(web).getLastLoadedUrl());
		TFWebView.display(false);
		// Hiding uses INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, web.getVisibility());
		TFWebView.display(true);
		assertEquals(View.VISIBLE, web.getVisibility());
		TFWebView.removeWebView();
		assertEquals(0, layout.getChildCount());
		// removeWebView both empties the layout and destroys the WebView.
		assertTrue(shadowOf(web).wasDestroyCalled());

		TFWebView.displayWebView(0, 0, 100, 100);
		web = (WebView) ((LinearLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		TFWebView.onDestroy();
		// onDestroy destroys a live overlay too; the removeWebView call after it must not throw.
		assertTrue(shadowOf(web).wasDestroyCalled());
		TFWebView.removeWebView();
		// a URL that comes once the overlay is gone is dropped
		TFWebView.updateURL("http://api.example/late.html");
	}

	@Test
	public void screenCalls() {
		TerransForce game = game();
		TerransForce.disableDeviceSleep(true);
		assertTrue(game.getWindow().getDecorView().getKeepScreenOn());
		TerransForce.disableDeviceSleep(false);
		assertTrue(!game.getWindow().getDecorView().getKeepScreenOn());
		TerransForce.enableScreenAutoRotate(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, game.getRequestedOrientation());
		TerransForce.enableScreenAutoRotate(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, game.getRequestedOrientation());
		TerransForce.setScreenOrientation(1f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, game.getRequestedOrientation());
		TerransForce.setScreenOrientation(0f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void viewIntentsAndGallery() throws Exception {
		TerransForce game = game();
		ZaltevelSdkManager.openQQ("800012345");
		Intent qq = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		// The number goes into the uin parameter of a fixed chat URI.
		assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800012345"), qq.getData());
		ZaltevelSdkManager.openUrl("http://api.example/forum");
		assertEquals(Uri.parse("http://api.example/forum"), shadowOf(game).getNextStartedActivity().getData());

		File shot = new File(game.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// An 8x8 PNG is written as the input file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ZaltevelSdkManager.saveImageToGallery(shot.getPath());
		// The gallery copy goes under glshot on external storage, and exactly one file is expected
		// there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "glshot").listFiles();
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG input was re-encoded as a JPEG.
		assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The last broadcast asks the media scanner to index the saved file.
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
	}
}
