/*
 * Runs Downloader.start against a local HTTP server and checks the engine callbacks that
 * ShadowDownloader records, in order, as strings such as connected(11). The five numbers passed to
 * start come back in the callbacks: 11 in connected, 12 in progress, 13 in retryed, 14 in
 * completed and 15 in error. download starts each job from a thread without a Looper. It then
 * takes turns sleeping and advancing the main looper until the last recorded call starts with the
 * expected text, and gives up after 2000 rounds.
 */
package org.ixbetra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import host.ShadowDownloader;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * 11264 bytes, filled with 7 in serve, so the saved file can be compared byte for byte.
     */
    private static final byte[] BODY = new byte[11 * 1024];
    private HttpServer server;
    private String base;
    private File folder;

    @Before
    public void serve() throws Exception {
        Arrays.fill(BODY, (byte) 7);
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        // Sends 1 KB, waits past a second, then the rest, so the speed and time left can be worked out.
        server.createContext("/pack.zip", exchange -> {
            // The declared length lets the client know the full size, 11264, before any body
            // arrives.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, 0, 1024);
                out.flush();
                Thread.sleep(1500);
                out.write(BODY, 1024, BODY.length - 1024);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://api.example:" + server.getAddress().getPort() + "/";
        // The test never creates this folder, so the download has to make it.
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        ShadowDownloader.calls.clear();
    }

    @After
    public void close() {
        server.stop(0);
    }

    private void download(String url, String folderPath, int retries, String lastCall) throws Exception {
        // The job is described as JSON: source URL, file name, target folder and how many times to
        // retry.
        String json = new JSONObject().put("url", url).put("fileName", "pack.zip")
                .put("folderPath", folderPath).put("autoRetryTimes", retries).toString();
        // The engine starts downloads from its GL thread, which has no Looper.
        Thread engine = new Thread(() -> Downloader.start(11, 12, 13, 14, 15, json));
        engine.start();
        // join only waits for start to return; the download goes on after it and is followed
        // through the recorded calls.
        engine.join();
        // The app's clock is the host's fake one: it moves on as the real time passes.
        for (int i = 0; ShadowDownloader.calls.isEmpty()
                || !ShadowDownloader.calls.get(ShadowDownloader.calls.size() - 1).startsWith(lastCall); i++) {
            // Each round sleeps at least 10 ms, so the wait gives up after about 20 s.
            assertTrue("engine got " + ShadowDownloader.calls, i < 2000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void fetchesIntoTheFolderAndReportsConnectedProgressCompleted() throws Exception {
        download(base + "pack.zip", folder.getPath() + "/", 0, "completed(");

        File file = new File(folder, "pack.zip");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals("connected(11)", ShadowDownloader.calls.get(0));
        // Every call between is progress; the last one has the whole file.
        String progress = ShadowDownloader.calls.get(ShadowDownloader.calls.size() - 2);
        assertTrue(ShadowDownloader.calls.toString(), ShadowDownloader.calls.subList(1, ShadowDownloader.calls.size() - 1)
                .stream().allMatch(c -> c.startsWith("progress(12, ")) && progress.startsWith("progress(12, "));
        // Strips the prefix and the closing parenthesis to get the JSON argument.
        JSONObject json = new JSONObject(progress.substring("progress(12, ".length(), progress.length() - 1));
        assertEquals(base + "pack.zip", json.getString("url"));
        assertEquals(file.getPath(), json.getString("filePath"));
        assertEquals(BODY.length, json.getInt("fileSize"));
        assertEquals(BODY.length, json.getInt("downloadedSize"));
        assertTrue(json.toString(), json.getInt("downloadSpeed") > 0);
        // the first kilobyte, within the first second, is reported too
        assertTrue(ShadowDownloader.calls.toString(), ShadowDownloader.calls.get(1).contains("\"downloadedSize\":1024,"));
        assertEquals(0, json.getInt("remainingTime"));
        // completed is compared against the text of a JSONObject holding only url and filePath.
        assertEquals("completed(14, " + new JSONObject().put("url", base + "pack.zip").put("filePath", file.getPath()) + ")",
                ShadowDownloader.calls.get(ShadowDownloader.calls.size() - 1));
    }

    @Test
    public void badUrlRetriesThenErrors() throws Exception {
        // No context serves /missing.zip, so the server answers 404. With two retries the engine
        // must get exactly retryed 1, retryed 2 and error, and no connected or progress call.
        download(base + "missing.zip", folder.getPath() + "/", 2, "error(");

        assertEquals(Arrays.asList("retryed(13, 1)", "retryed(13, 2)", "error(15)"), ShadowDownloader.calls);
    }

    @Test
    public void folderWithoutTrailingSlashGetsOne() throws Exception {
        // Without the added slash the file would land beside the folder as dlpack.zip instead of
        // inside it.
        download(base + "pack.zip", folder.getPath(), 0, "completed(");

        assertEquals("completed(14, " + new JSONObject().put("url", base + "pack.zip")
                .put("filePath", folder.getPath() + "/pack.zip") + ")",
                ShadowDownloader.calls.get(ShadowDownloader.calls.size() - 1));
        assertTrue(new File(folder, "pack.zip").isFile());
    }
}
