/*
 * Static helpers for string resources, toasts, dialogs, query strings and main-thread posting. The
 * methods without a Context parameter take the context from HTDataCenter, so they work only after
 * HTGameProxy.init. Toasts and dialogs are always posted through doRunnableOnMainLooper, so they
 * may be requested from any thread.
 */
package com.zaltevel.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK工具类，无 Context 参数的方法使用 HTDataCenter.mContext
 */
public class HTUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 按名称取字符串资源，找不到时返回空串
     */
    public static String getStringByR(String resName) {
        Context context = HTDataCenter.getInstance().mContext;
        // An id of 0 is treated as not found, which gives an error log and an empty string.
        int id = HTResourcesHelper.getResourcesId(context, resName, HTResourcesHelper.HTResType.String);
        if (id == 0) {
            HTLog.e("找不到字符串资源：" + resName);
            return "";
        }
        return context.getString(id);
    }

    /**
     * 在主线程显示Toast
     */
    public static void doShowToast(final String msg) {
        final Context context = HTDataCenter.getInstance().mContext;
        doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 在主线程显示只有确定按钮的对话框
     */
    public static void doShowDialog(final String title, final String message, final DialogInterface.OnClickListener onOk) {
        final Context context = HTDataCenter.getInstance().mContext;
        doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                // The dialog is built inside the posted task on the main thread. The OK label
                // comes from the ht_ok resource and is empty if that is missing.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getStringByR("ht_ok"), onOk)
                        .create()
                        .show();
            }
        });
    }

    /**
     * 集合转为 k1=v1&k2=v2 字符串，encode 为 true 时键值做URL编码；null 集合返回空串
     */
    public static String mapToParsString(Map<String, String> map, boolean encode) {
        // Joins entries in the map's own iteration order. For example, {a="x y", b=null} with
        // encode gives "a=x+y&b=", because URLEncoder writes a space as '+'.
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as an empty value rather than as the text "null".
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(encode ? encode(entry.getKey()) : entry.getKey());
            sb.append('=');
            sb.append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    /**
     * mapToParsString 的逆操作；null 返回 null
     */
    public static Map<String, String> parsStringToMap(String str, boolean decode) {
        if (str == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The empty string returns early; otherwise splitting it would add one entry with an empty
        // key.
        if (str.length() == 0) {
            return map;
        }
        // Only the first '=' splits a pair. "a=1&b&c=x=y" yields a→1, b→"", c→"x=y". A repeated
        // key keeps its last value, and split drops trailing empty pieces, so "a=1&" yields only
        // a.
        for (String pair : str.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            map.put(decode ? decode(key) : key, decode ? decode(value) : value);
        }
        return map;
    }

    /**
     * 在主线程执行
     */
    public static void doRunnableOnMainLooper(Context context, Runnable runnable) {
        // A Handler post always queues the task, even when the caller is already on the main
        // thread, so it runs after the current work.
        new Handler(context.getMainLooper()).post(runnable);
    }

    private static String encode(String str) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback that returns
            // the input is not expected to run.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    private static String decode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
