// Stand-in for the FileDownloader library's BaseDownloadTask: an HTTP GET to a file on a worker thread,
// reporting to its listener on the main thread.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BaseDownloadTask {
    private static final int PENDING = 0, CONNECTED = 1, PROGRESS = 2, RETRY = 3, COMPLETED = 4, ERROR = 5;

    private final String url;
    private final Map<Integer, Object> tags = new HashMap<Integer, Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private int autoRetryTimes;
    /**
     * Starts at 0, so no progress callbacks come unless it is set; FileDownloader's default is
     * 100.
     */
    private int callbackProgressTimes;
    private FileDownloadListener listener;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setTag(int key, Object tag) {
        tags.put(key, tag);
        return this;
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setAutoRetryTimes(int times) {
        autoRetryTimes = times;
        return this;
    }

    public BaseDownloadTask setCallbackProgressTimes(int times) {
        callbackProgressTimes = times;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns nothing here, unlike FileDownloader's start, which returns the task's download id.
     */
    public void start() {
        post(PENDING, null, null, 0, 0);
        new Thread(new Runnable() {
            public void run() {
                download();
            }
        }, "FileDownloader").start();
    }

    private void download() {
        for (int retries = 0; ; retries++) {
            int soFar = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    int total = connection.getContentLength();
                    post(CONNECTED, null, connection.getHeaderField("ETag"), 0, total);
                    File file = new File(path);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int reported = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            soFar += n;
                            // At most callbackProgressTimes reports, spread over the total when it is known.
                            int step = total > 0 ? (int) ((long) soFar * callbackProgressTimes / total) : reported + 1;
                            if (step > reported && reported < callbackProgressTimes) {
                                reported = step;
                                post(PROGRESS, null, null, soFar, total);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                post(COMPLETED, null, null, soFar, 0);
                return;
            } catch (Exception e) {
                if (retries >= autoRetryTimes) {
                    post(ERROR, e, null, soFar, 0);
                    return;
                }
                post(RETRY, e, null, soFar, retries + 1);
            }
        }
    }

    /** For RETRY, b is the retrying count; otherwise a and b are the bytes so far and the total. */
    private void post(final int event, final Throwable ex, final String etag, final int a, final int b) {
        final FileDownloadListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                BaseDownloadTask task = BaseDownloadTask.this;
                switch (event) {
                    case PENDING:
                        l.pending(task, a, b);
                        break;
                    case CONNECTED:
                        // isContinue is always false and each attempt rewrites the file from the
                        // start, while FileDownloader can resume a partial file.
                        l.connected(task, etag, false, a, b);
                        break;
                    case PROGRESS:
                        l.progress(task, a, b);
                        break;
                    case RETRY:
                        l.retry(task, ex, b, a);
                        break;
                    case COMPLETED:
                        l.completed(task);
                        break;
                    default:
                        l.error(task, ex);
                        break;
                }
            }
        });
    }
}
