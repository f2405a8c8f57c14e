/*
 * Starts file downloads through FileDownloader on behalf of native code and reports their events
 * back through native methods, routing both directions through one static Handler. The static
 * start packs five callback ids and a JSON request into a Bundle and posts DOWNLOAD_START. The
 * handler then calls the singleton's start(Bundle), which parses the request, builds the target
 * path and launches a task carrying the ids as tags 1 to 5. Listener events read the matching tag
 * and post a CONNECTED, PROGRESS, RETRYED, COMPLETED or ERROR message with that id. The handler
 * turns each message into the matching native call on its own thread.
 */
package org.ixbetra.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import org.json.JSONObject;

public class Downloader {

    /**文件下载开始**/
    public static final int DOWNLOAD_START = 0x200;
    /**重试机制-连接成功**/
    public static final int CONNECTED = 1;
    /**重试机制-整个进度**/
    public static final int PROGRESS = 2;
    /**重试机制-重试**/
    public static final int RETRYED = 3;
    /**重试机制-下载成功**/
    public static final int COMPLETED = 4;
    /**重试机制-下载失败**/
    public static final int ERROR = 5;

    /*** 计算下载速度相关常量  ***/
    // 计算速度的时间间隔，单位毫秒
    public static final int SPEED_INTERVAL_TIME = 1000;
    //计算速度间隔的大小，单位kb
    public static final int SPEED_INTERVAL_SIZE = 10;
    //触发进度回调次数
    public final static int PROGRESS_TIMES = 1000;
    //计算下载速度的方式
    private int SpeedType = 2;

    /**
     * new Handler() binds to the Looper of the thread that initializes this class, so every task
     * start and every native callback runs on that thread; initializing on a thread without a
     * Looper throws. DOWNLOAD_START, at 0x200, can't clash with the event codes 1 to 5 handled by
     * the same switch.
     */
    @SuppressLint("NewApi")
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            // Absent for DOWNLOAD_START, where getInt gives 0 and the id goes unused.
            int callback = bd.getInt("callback");
            switch (msg.what) {
                default:
                    break;
                case DOWNLOAD_START:
                    // Runs start on this thread with the Bundle built by the static start.
                    Downloader.getImpl().start(msg.getData());
                    break;
                case CONNECTED:
                    nativeConnectedCallback(callback);
                    break;
                case PROGRESS:
                    // Missing keys fall back to "" or 0 rather than null.
                    nativeProgressCallback(callback, bd.getString("json", ""));
                    break;
                case RETRYED:
                    nativeRetryedCallback(callback, bd.getInt("times", 0));
                    break;
                case COMPLETED:
                    nativeCompletedCallback(callback, bd.getString("json", ""));
                    break;
                case ERROR:
                    nativeErrorCallback(callback);
                    break;
            }
        }
    };

    /**
     * One listener instance serves every task, so the speed fields below are shared by all
     * downloads and are reset by whichever task next calls pending or connected.
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {
        //下载速度相关参数
        private int oldSize = 0;
        private long startTime = 0;
        private long lastTime = 0;
        private int downloadSpeed = 0;

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Uses the bytes already present, for example from a resumed file, as the baseline so
            // they don't count toward the speed.
            oldSize = soFarBytes;
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            oldSize = soFarBytes;
            startTime = System.currentTimeMillis();
            // Tag 1 holds callback0, set in start.
            sendHandlerMessage(CONNECTED, (Integer) task.getTag(1));
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            try {
                long nowTime = System.currentTimeMillis();
                //计算剩余时间和速度
                int runTime = (int) ((nowTime - startTime) / SPEED_INTERVAL_TIME);
                // Average KB per second since connect, e.g. 5 MB in 4 s gives 1280; the first
                // second counts as a whole one, and a speed below 1 KB/s as 1 for the time left.
                int current = (soFarBytes - oldSize) / 1024 / Math.max(runTime, 1);

                // SpeedType is 2, and nothing in this class changes it. With 1, the speed updates
                // only when the new average differs by at least 10 KB/s; with 2, at most once per
                // SPEED_INTERVAL_TIME; with any other value, on every call.
                if (SpeedType == 1) {
                    //方案一
                    //如果差值大于设置值就计算当前速度
                    if (Math.abs(current - downloadSpeed) >= SPEED_INTERVAL_SIZE) {
                        downloadSpeed = current;
                    }
                } else if (SpeedType == 2) {
                    // lastTime starts at 0, so the first progress call always sets the speed.
                    if ((nowTime - lastTime) >= SPEED_INTERVAL_TIME) {
                        downloadSpeed = current;
                        lastTime = nowTime;
                    }
                } else {
                    downloadSpeed = current;
                }
                //剩余时间 = 剩余大小（总大小-已下载大小（当前位置））/下载速度 (单位秒)
                int remainTime = (totalBytes - soFarBytes) / 1024 / Math.max(downloadSpeed, 1);

                // These are the keys the native progress callback receives: sizes in bytes, speed
                // in KB/s, time in seconds.
                JSONObject json = new JSONObject();
                json.put("url", task.getUrl());
                json.put("filePath", task.getPath());
                json.put("fileSize", totalBytes);
                json.put("downloadedSize", soFarBytes);
                json.put("downloadSpeed", downloadSpeed);
                json.put("remainingTime", remainTime);

                // Tag 2 holds callback1. A JSON failure is swallowed, so that progress update is
                // skipped.
                sendHandlerMessage(PROGRESS, (Integer) task.getTag(2), json.toString());
            } catch (Exception e) {
            }
        }

        // Pausing sends no message to native code.
        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            // Tag 3 holds callback2; the retry count is passed on, but the cause is not.
            sendHandlerMessage(RETRYED, (Integer) task.getTag(3), retryingTimes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            try {
                JSONObject json = new JSONObject();
                json.put("url", task.getUrl());
                json.put("filePath", task.getPath());
                // Tag 4 holds callback3; only the url and path are reported, not the sizes.
                sendHandlerMessage(COMPLETED, (Integer) task.getTag(4), json.toString());
            } catch (Exception e) {
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Tag 5 holds callback4; the Throwable is not forwarded, so native code learns only
            // that the task failed.
            sendHandlerMessage(ERROR, (Integer) task.getTag(5));
        }

        // No message is sent for this event either.
        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Lazy holder: the JVM creates INSTANCE once, on the first getImpl call, without explicit
     * locking.
     */
    private static final class HolderClass {
        private static final Downloader INSTANCE = new Downloader();
    }

    /**
     * Calling this creates the singleton and, by loading this class, the handler, so call it from
     * the thread whose Looper should run downloads and callbacks.
     */
    public static void Init(Context appContext) {
        if (getImpl() == null) {
            Log.e("[ixbetra]", "Downloader Error!!!!");
        }
    }

    public static Downloader getImpl() {
        return HolderClass.INSTANCE;
    }

    /**
     * Runs on the handler's thread. Missing callback ints read as 0. A missing JSON field or
     * malformed JSON throws; the exception is logged, no task starts, and no native callback
     * fires.
     */
    public void start(Bundle data) {
        try {
            int callback0 = data.getInt("callback0");
            int callback1 = data.getInt("callback1");
            int callback2 = data.getInt("callback2");
            int callback3 = data.getInt("callback3");
            int callback4 = data.getInt("callback4");

            String json = data.getString("json");
            JSONObject jsonObj = new JSONObject(json);

            String url = jsonObj.getString("url");
            String fileName = jsonObj.getString("fileName");
            String folderPath = jsonObj.getString("folderPath");
            int autoRetryTimes = jsonObj.getInt("autoRetryTimes");

            //判断当前路径是否存在"/",不存在加上,最后拼接路径
            int length = folderPath.length();
            // An empty folderPath makes substring throw, which is logged like bad JSON.
            String lastStr = folderPath.substring(length - 1, length);
            // For example, "/data/dl" with "a.zip" gives "/data/dl/a.zip", while "/data/dl/" gets
            // no second separator. callback0 to callback4 go into tags 1 to 5, which connected,
            // progress, retry, completed and error read back. setCallbackProgressTimes limits
            // progress calls to about PROGRESS_TIMES per download.
            String AllPath = lastStr.equals(File.separator) ? (folderPath + fileName) : (folderPath + File.separator + fileName);

            //构建文件下载对象
            FileDownloader.getImpl().create(url)
                    .setTag(1, callback0)
                    .setTag(2, callback1)
                    .setTag(3, callback2)
                    .setTag(4, callback3)
                    .setTag(5, callback4)
                    .setPath(AllPath)
                    .setAutoRetryTimes(autoRetryTimes)
                    .setCallbackProgressTimes(PROGRESS_TIMES)
                    .setListener(mFileDownloadListener).start();

        } catch (Exception e) {
            // getMessage can be null, and Log.e with a null message throws.
            Log.e("[ixbetra]", String.valueOf(e.getMessage()));
        }
    }

    /**
     * The int overloads package a callback id, plus a retry count or JSON text, under the keys
     * handleMessage reads.
     */
    public static void sendHandlerMessage(int what, int callback) {
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt("callback", callback);
        msg.setData(bd);
        msg.what = what;
        handler.sendMessage(msg);
    }

    public static void sendHandlerMessage(int what, int callback, int times) {
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt("callback", callback);
        bd.putInt("times", times);
        msg.setData(bd);
        msg.what = what;
        handler.sendMessage(msg);
    }

    public static void sendHandlerMessage(int what, int callback, String json) {
        Message msg = new Message();
        Bundle bd = new Bundle();
        bd.putInt("callback", callback);
        bd.putString("json", json);
        msg.setData(bd);
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Posts a ready-made Bundle as it is; the static start uses this.
     */
    public static void sendHandlerMessage(int what, Bundle bd) {
        //handler不存在时直接丢弃该消息
        if (handler == null) return;

        Message msg = new Message();
        msg.setData(bd);
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Callable from any thread, since it only posts a DOWNLOAD_START message and the task is
     * created later on the handler's thread. The keys written here must match the ones
     * start(Bundle) reads.
     */
    public static void start(int callback0, int callback1, int callback2, int callback3, int callback4, String json) {
        Bundle bd = new Bundle();
        bd.putInt("callback0", callback0);
        bd.putInt("callback1", callback1);
        bd.putInt("callback2", callback2);
        bd.putInt("callback3", callback3);
        bd.putInt("callback4", callback4);
        bd.putString("json", json);
        sendHandlerMessage(DOWNLOAD_START, bd);
    }

    /**
     * Implemented in native code. Each of these methods receives the id that was passed to start
     * for its event, and each runs on the handler's thread.
     */
    public static native void nativeConnectedCallback(int key);

    public static native void nativeProgressCallback(int key, String json);

    public static native void nativeRetryedCallback(int key, int times);

    public static native void nativeCompletedCallback(int key, String json);

    public static native void nativeErrorCallback(int key);
}
