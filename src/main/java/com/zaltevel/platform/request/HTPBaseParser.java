/*
 * Sends platform API requests and hands the results back on the main thread. get and post both go
 * to request, which merges the caller's parameters over common app and device parameters, sends
 * the form on a new thread, turns the JSON answer into an HTPHttpEntity, and posts either
 * onCompleted or onFailed to the main looper. Subclasses supply parseData to convert the answer
 * when errno is 0, and may use parseUser to read user fields.
 */
package com.zaltevel.platform.request;

import android.os.Handler;
import android.os.Looper;

import com.zaltevel.common.HTUtils;
import com.zaltevel.platform.common.HTPDataCenter;
import com.zaltevel.platform.common.HTPDevice;
import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPLog;
import com.zaltevel.platform.listener.HTPRequestListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPHttpEntity;
import com.zaltevel.platform.model.HTPUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台请求：表单参数加上公共参数，在子线程发送，结果在主线程回调。
 * 应答 {"errno","errmsg","data"} 转成 HTPHttpEntity，data 由子类解析。
 */
public abstract class HTPBaseParser {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public void get(String url, Map<String, String> params, HTPRequestListener listener) {
		request(url, params, false, listener);
	}

	public void post(String url, Map<String, String> params, HTPRequestListener listener) {
		request(url, params, true, listener);
	}

	/** 把应答转成 entity.object（errno 为 0 时调用） */
	protected abstract Object parseData(JSONObject json) throws JSONException;

	/** data 中的用户信息 */
	protected HTPUser parseUser(JSONObject json) throws JSONException {
		// Throws JSONException when data is missing or not an object, which request reports
		// through onFailed.
		JSONObject data = json.getJSONObject("data");
		HTPUser user = new HTPUser();
		user.userId = HTPJSONHelper.getString(data, "uid");
		user.userName = HTPJSONHelper.getString(data, "username");
		user.token = HTPJSONHelper.getString(data, "token");
		user.time = HTPJSONHelper.getString(data, "time");
		user.ltime = HTPJSONHelper.getString(data, "ltime");
		user.ltoken = HTPJSONHelper.getString(data, "ltoken");
		user.mobile = HTPJSONHelper.getString(data, "mobile");
		return user;
	}

	private void request(final String url, Map<String, String> params, final boolean isPost, final HTPRequestListener listener) {
		// The form is built on the calling thread, so the common parameters reflect HTPDataCenter
		// at call time.
		final String form = HTUtils.mapToParsString(publicParams(params), true);
		// Bound to the main looper, so the listener runs on the UI thread whichever thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HTPHttpEntity entity = null;
				HTPError error = null;
				try {
					String body = send(url, form, isPost);
					HTPLog.d("HTPlatform " + url + " -> " + body);
					// A JSON answer with any errno still reaches onCompleted; only unreadable
					// JSON, a missing errno or a parseData error goes to onFailed.
					entity = parse(body);
				} catch (IOException e) {
					HTPLog.e("HTPlatform request failed: " + url + " " + e);
					error = new HTPError("网络连接失败，请稍后重试");
				} catch (JSONException e) {
					HTPLog.e("HTPlatform bad answer: " + url + " " + e);
					error = new HTPError("服务器数据错误，请稍后重试");
				}
				final HTPHttpEntity result = entity;
				final HTPError failure = error;
				// Only one of failure and result is non-null here, and failure is checked first.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							listener.onFailed(failure);
						} else {
							listener.onCompleted(result);
						}
					}
				});
			}
		}).start();
	}

	private HTPHttpEntity parse(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		HTPHttpEntity entity = new HTPHttpEntity();
		// Example: errno 0 gives isCompleted true and calls parseData; errno 5 gives false and
		// object stays null.
		entity.isCompleted = json.getInt("errno") == 0;
		entity.message = HTPJSONHelper.getString(json, "errmsg", "");
		if (entity.isCompleted) {
			entity.object = parseData(json);
		}
		return entity;
	}

	/** 公共参数：app key、渠道、设备信息 */
	private Map<String, String> publicParams(Map<String, String> params) {
		// A new map, so the caller's map is not modified.
		Map<String, String> all = new HashMap<String, String>();
		all.put("app_key", HTPDataCenter.getInstance().mAppKey);
		all.put("channel_id", HTPDataCenter.getInstance().mChannelId);
		all.put("device_id", HTPDevice.getDeviceId());
		all.put("openudid", HTPDevice.getOpenUDID());
		all.put("android_id", HTPDevice.getAndroidId());
		all.put("mac", HTPDevice.getMacAddress());
		all.put("ip", HTPDevice.getIPAddress());
		all.put("resolution", HTPDevice.getResolution());
		all.put("network", HTPDevice.getNetworkType());
		all.put("carrier", HTPDevice.getCarrierType());
		// A null params map sends only the common parameters.
		if (params != null) {
			// Added last, so a caller key such as channel_id replaces the common value.
			all.putAll(params);
		}
		return all;
	}

	private static String send(String url, String form, boolean isPost) throws IOException {
		// GET carries the form in the query string; POST sends it as the body.
		HttpURLConnection conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + form).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Status 400 and above reads the error stream, so an error body from the server is
			// still returned and parsed.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				// No stream at all becomes an IOException, reported as a network failure.
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte chunks until read reports no more bytes.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnect runs even when sending or reading throws.
			conn.disconnect();
		}
	}
}
