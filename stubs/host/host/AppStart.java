// The start (README's start command): the host's part of starting the app under Robolectric. It
// runs the stand-in servers, holds the app as installed (signed, storage permission granted),
// launches SplashActivity, follows it into TerransForce, makes the engine's first calls and prints
// the texts of the screen that shows, with a screenshot under target/.
package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbetra.permissions.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.cocos2dx.TerransForce.SplashActivity;
import org.cocos2dx.TerransForce.TerransForce;
import org.cocos2dx.TerransForce.ZaltevelSdkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class AppStart {

    /** Starts the stand-in servers before the app is created, as a device finds them running. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Class<? extends TestLifecycle> getTestLifecycleClass() {
            return ServersFirst.class;
        }
    }

    public static class ServersFirst extends DefaultTestLifecycle {
        public ServersFirst() {
            StubServer.start();
        }
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        BillingService.install(app);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a1b2c3d")};
        shadowOf(app).grantPermissions(Permission.Group.STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toGame = shadowOf(splash).getNextStartedActivity();
        assertNotNull("SplashActivity opened nothing", toGame);
        TerransForce game = Robolectric.buildActivity(TerransForce.class, toGame).setup().get();
        settle();

        System.out.println("[start] " + ZaltevelSdkManager.init("start", 1));
        ZaltevelSdkManager.login();
        settle();

        Activity screen = game;
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            settle();
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("[start] screen " + screen.getClass().getName() + ":");
        print(root);
        System.out.println("[start] screenshot " + screenshot(root, screen.getClass().getSimpleName()));
    }

    /** Runs what the app posted and gives background requests time to answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static File screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The build directory holds test-classes/host/AppStart.class.
        File buildDir = new File(AppStart.class.getResource("AppStart.class").toURI()).getParentFile().getParentFile().getParentFile();
        File file = new File(buildDir, "AppStart-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
