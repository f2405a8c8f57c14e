/*
 * Sends HTTP requests to the SDK server on a new background thread and delivers each result to its
 * listener on the main thread. get, getWithURL and postWithURL build the URL or form body from the
 * caller's parameters, normally after common app, channel and device parameters. send then shows
 * an optional progress dialog, runs request and posts back success or failure. Only get can keep a
 * failed request in HTRequestCacheManager for resending. The two flags are read when a request is
 * sent, so they must be set before that.
 */
package com.zaltevel.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltevel.channel.HTBaseChannel;
import com.zaltevel.channel.HTChannelDispatcher;
import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTDevice;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTSDKInfo;
import com.zaltevel.request.cache.HTRequestCache;
import com.zaltevel.request.cache.HTRequestCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * SDK服务器请求：后台线程发送，结果在主线程回调
 */
public class HTRequest {

    private boolean mShowProgressDialog = true;
    private boolean mAddPubPars = true;
    /**
     * Holds the dialog of the request in flight; it is set and cleared only inside runnables
     * posted to the main thread.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Bound to the main looper, so dialog work and listener callbacks run on the UI thread
     * whichever thread called get or post.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 是否显示进度框，默认显示 */
    public void setShowProgressDialog(boolean show) {
        mShowProgressDialog = show;
    }

    /** 是否添加公共参数，默认添加 */
    public void setAddPubPars(boolean add) {
        mAddPubPars = add;
    }

    /**
     * GET 请求SDK服务器的接口；keepOnFailure 时失败的请求按完整URL存入 HTRequestCacheManager 以后重发
     */
    public void get(final String action, Map<String, String> params, HTRequestListener listener, boolean keepOnFailure) {
        // Example: action "payorder" gives BASE_API_URL + "payorder?" + the encoded parameters.
        String url = HTConsts.BASE_API_URL + action + "?" + HTUtils.mapToParsString(withPubPars(params), true);
        // The random UUID gives each failed request a distinct cache id, such as payorder_
        // followed by the UUID; a null id means nothing is cached.
        send(url, null, listener, keepOnFailure ? action + "_" + UUID.randomUUID() : null);
    }

    public void getWithURL(String url, Map<String, String> params, HTRequestListener listener) {
        Map<String, String> all = withPubPars(params);
        // With no parameters at all the URL is left as given; otherwise they are joined with &
        // when the URL already has a query.
        if (!all.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + HTUtils.mapToParsString(all, true);
        }
        send(url, null, listener, null);
    }

    public void postWithURL(String url, Map<String, String> params, HTRequestListener listener) {
        // A non-null body, even an empty one, makes request use POST.
        send(url, HTUtils.mapToParsString(withPubPars(params), true), listener, null);
    }

    /**
     * Builds a new map, so the caller's map is not changed. Common parameters go in first and the
     * caller's after, so a caller key such as channel overrides the common value but keeps the
     * common key's place, because LinkedHashMap keeps the position on re-insertion. A missing SDK
     * info or channel gives empty strings.
     */
    private Map<String, String> withPubPars(Map<String, String> params) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        if (mAddPubPars) {
            HTSDKInfo sdkInfo = HTDataCenter.getInstance().mSDKInfo;
            HTBaseChannel channel = HTChannelDispatcher.getInstance().getChannel();
            all.put("app_id", sdkInfo == null ? "" : sdkInfo.appId);
            all.put("app_key", sdkInfo == null ? "" : sdkInfo.appKey);
            all.put("channel_id", sdkInfo == null ? "" : sdkInfo.customChannelId);
            all.put("channel", channel == null ? "" : channel.getChannelKey());
            all.put("sdk_version", HTConsts.HTSDK_VERSION);
            all.put("device_id", HTDevice.getDeviceId());
            all.put("mac", HTDevice.getMacAddress());
            all.put("ip", HTDevice.getIPAddress());
            all.put("resolution", HTDevice.getResolution());
            all.put("network", HTDevice.getNetworkType());
            all.put("android_id", HTDevice.getAndroidId());
            all.put("imei", HTDevice.getIMEI());
            all.put("openudid", HTDevice.getOpenUDID());
            all.put("carrier", HTDevice.getCarrierType());
            all.put("phone", HTDevice.getPhoneNumber());
        }
        if (params != null) {
            all.putAll(params);
        }
        return all;
    }

    private void send(final String url, final String body, final HTRequestListener listener, final String cacheId) {
        // Posted before the worker starts and on the same handler as the answer, so the dialog is
        // always shown before its dismiss runs.
        if (mShowProgressDialog) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = HTDataCenter.getInstance().mContext;
                    mProgressDialog = new ProgressDialog(context);
                    mProgressDialog.setMessage(HTUtils.getStringByR("ht_loading"));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            });
        }
        HTLog.d("request:" + url + (body == null ? "" : " body:" + body));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every throwable is caught here and handed to the main thread as the failure,
                // including the IOException for a non-200 status.
                String resp = null;
                Throwable error = null;
                try {
                    resp = request(url, body);
                } catch (Throwable t) {
                    error = t;
                }
                final String result = resp;
                final Throwable failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null when no dialog was shown; it is cleared so that a later send on
                        // this instance starts with no dialog.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if (failure == null) {
                            listener.onSuccess(result);
                            return;
                        }
                        HTLog.e("request failed:" + url + " error=" + failure);
                        // Only get with keepOnFailure sets cacheId; the full URL, common
                        // parameters included, is stored as a GET.
                        if (cacheId != null) {
                            HTRequestCacheManager.getInstance().add(cacheId, HTRequestCache.HttpMode.Get, url, null);
                        }
                        listener.onFailure(failure);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocks the worker thread; connect and read each wait at most 15 seconds. Any status but 200,
     * such as 302, throws IOException("HTTP 302"). The body is read to the end of the stream and
     * decoded as UTF-8, and the connection is disconnected even when this throws.
     */
    private static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
