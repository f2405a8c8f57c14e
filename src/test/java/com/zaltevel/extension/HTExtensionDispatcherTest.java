/*
 * Runs the game with an asset overlay whose ht_extension_config.json names a class that does not
 * exist and then the test's Recorder. It checks that the missing class is logged and skipped and
 * that Recorder hears create, login, a failed payment and exit in that order. Recorder is named
 * only by class name in the config, so what it hears goes to a static list rather than to an
 * instance the test holds. The game activity is built a second time in the same process; the
 * second build adds an onCreate, but each later call still arrives once.
 */
package com.zaltevel.extension;

import static com.zaltevel.channel.GameRun.calls;
import static com.zaltevel.channel.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.zaltevel.channel.GameRun;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.TerransForce.TerransForce;
import org.cocos2dx.TerransForce.ZaltevelSdkManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Extensions named in ht_extension_config.json get the SDK's calls. */
@RunWith(RobolectricTestRunner.class)
public class HTExtensionDispatcherTest {

	@Rule
	public final GameRun run = new GameRun();

	/**
	 * Read by GameWithExtensions.getAssets, so it must be set before run.start builds the
	 * activity.
	 */
	static AssetManager assets;
	static final List<String> heard = new ArrayList<>();

	/** The test's extension. */
	public static class Recorder extends HTExtensionHandler {
		@Override
		public void onCreate(Context context) {
			super.onCreate(context);
			heard.add("onCreate");
		}

		@Override
		public void onHTLoginCompleted(HTUser user) {
			heard.add("login " + user.platformUserId);
		}

		@Override
		public void onHTPayFailed(HTError error) {
			heard.add("pay failed " + error.message);
		}

		@Override
		public void onHTGameExit() {
			heard.add("exit");
		}
	}

	/** The game built with the test's ht_extension_config.json among its assets. */
	public static class GameWithExtensions extends TerransForce {
		/**
		 * Returning the overlay manager makes the SDK see the test's config, while every other
		 * asset still comes from the installed package.
		 */
		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void configuredHandlerGetsCreateLoginPayResultAndExitInOrderAndMissingClassIsSkipped() throws Exception {
		assets = withConfig("[{\"name\":\"missing\",\"class_name\":\"com.example.Missing\"},"
				+ "{\"name\":\"recorder\",\"class_name\":\"" + Recorder.class.getName() + "\"}]");
		run.start(GameWithExtensions.class);
		// The missing class only leaves a log line under the HTGameProxySDK tag; the check matches
		// that exact message.
		assertTrue(ShadowLog.getLogsForTag("HTGameProxySDK").stream().anyMatch(l -> l.msg.equals("扩展路径：com.example.Missing获取Class错误")));
		// the game's activity is made again in the same process; the extension still hears each call once
		run.game = Robolectric.buildActivity(GameWithExtensions.class).setup().get();
		// Waits for the billing set up by the new activity to go idle before logging in.
		waitFor(run::billingIdle);

		run.loginWithGoogle("ext@example.com");
		run.enterGame();
		run.pay(6, 1, "0");
		// The stub's result is delivered without marking it paid, so the payment fails and the
		// wait holds until the game's callback reports it.
		run.billing.deliverResult(run.game);
		waitFor(() -> calls().contains("callBack(7,6,支付失败)"));
		// loginExit reaches Recorder.onHTGameExit; idling the looper lets it be handled before the
		// check.
		ZaltevelSdkManager.loginExit();
		GameRun.idle();
		// Two onCreate entries, one for each activity built, then each later call exactly once;
		// the missing class added nothing.
		assertEquals(List.of("onCreate", "onCreate", "login ext@example.com", "pay failed 支付失败", "exit"), heard);
	}

	/** The installed package's assets, with this ht_extension_config.json over its own. */
	private AssetManager withConfig(String json) throws Exception {
		// A one-entry zip with the config under assets/ is enough for ApkAssets to load it as an
		// APK, and added after the installed package it wins for that file.
		File overlay = File.createTempFile("extension-config", ".apk");
		overlay.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(overlay))) {
			out.putNextEntry(new ZipEntry("assets/ht_extension_config.json"));
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		String installed = run.app.getPackageResourcePath();
		return new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(installed))
				.addApkAssets(ApkAssets.loadFromPath(overlay.getPath())).build();
	}
}
