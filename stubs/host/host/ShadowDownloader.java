// Stand-in for the game engine's native download callbacks (org.ixbetra.util.Downloader's five
// native methods): records each call in order and prints it.
package host;

import org.ixbetra.util.Downloader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Downloader.class)
public class ShadowDownloader {
    /** Every call the engine received, as "name(key, value)", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void record(String call) {
        calls.add(call);
        System.out.println("[engine] Downloader." + call);
    }

    @Implementation
    public static void nativeConnectedCallback(int key) {
        record("connected(" + key + ")");
    }

    @Implementation
    public static void nativeProgressCallback(int key, String json) {
        record("progress(" + key + ", " + json + ")");
    }

    @Implementation
    public static void nativeRetryedCallback(int key, int times) {
        record("retryed(" + key + ", " + times + ")");
    }

    @Implementation
    public static void nativeCompletedCallback(int key, String json) {
        record("completed(" + key + ", " + json + ")");
    }

    @Implementation
    public static void nativeErrorCallback(int key) {
        record("error(" + key + ")");
    }
}
