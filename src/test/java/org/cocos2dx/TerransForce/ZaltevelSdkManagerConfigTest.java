/*
 * Builds an APK copy whose ht_proxy_config.json has google_id removed and runs the game activity
 * over it. It then starts the SDK as the engine does and checks the dialog's title and message.
 * Clicking its positive button must end the process with status 0 and leave the activity
 * finishing. packageWithoutGoogleId returns an AssetManager over the copy, and the test stores it
 * in the static installedAssets. GameWithoutGoogleId's getAssets reads that field. The field is
 * set before the activity is built, so any asset read during setup already sees the edited config.
 */
package org.cocos2dx.TerransForce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Looper;

import com.zaltevel.api.ExitCatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A build whose ht_proxy_config.json lacks google_id: the SDK reports code 40 and the game ends. */
@RunWith(RobolectricTestRunner.class)
public class ZaltevelSdkManagerConfigTest {

	/**
	 * Static because Robolectric creates the activity itself, so the edited assets can reach the
	 * subclass only through a field it reads.
	 */
	static AssetManager installedAssets;

	/** The game activity of that build: its assets are the package with google_id taken out. */
	public static class GameWithoutGoogleId extends TerransForce {
		@Override
		public AssetManager getAssets() {
			return installedAssets;
		}
	}

	@Test
	public void missingGoogleIdShowsConfigErrorThenEndsProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the installed package a signature, so code that reads the app's signatures finds
		// one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[]{new Signature("0a1b2c3d")};
		installedAssets = packageWithoutGoogleId(new File(app.getPackageResourcePath()));
		TerransForce game = Robolectric.buildActivity(GameWithoutGoogleId.class).setup().get();
		ZaltevelSdkManager.init("start", 7);
		// Runs what init queued on the main looper, so the dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("配置错误", shadowOf(dialog).getTitle().toString());
		assertEquals("please set google_id", shadowOf(dialog).getMessage().toString());

		// The click must end the process with status 0 as ExitCatcher.statusOf reports it; idling
		// inside the lambda lets work queued by the click run before statusOf returns.
		assertEquals(0, ExitCatcher.statusOf(() -> {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(game.isFinishing());
	}

	static AssetManager packageWithoutGoogleId(File apk) throws Exception {
		File copy = File.createTempFile("without-google-id", ".apk");
		copy.deleteOnExit();
		// Every entry is copied byte for byte except the config, which is parsed, stripped of
		// google_id and written back as JSON text. The new ZipEntry objects carry over only the
		// name, so sizes and compression are worked out again on writing.
		try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
			for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				byte[] bytes = in.getInputStream(entry).readAllBytes();
				if (entry.getName().equals("assets/ht_proxy_config.json")) {
					JSONObject config = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
					config.remove("google_id");
					bytes = config.toString().getBytes(StandardCharsets.UTF_8);
				}
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(bytes);
			}
		}
		// Loads the copy as APK assets, so the returned manager serves its files, the edited
		// config included.
		return new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(copy.getPath())).build();
	}
}
