/*
 * Loads the SDK's settings from the ht_proxy_config.json asset, reading it as one string through
 * HTFileReader. getSDKOriginData returns the parsed JSON as is. getSDKInfoFromFile copies known
 * fields into an HTSDKInfo, taking the channel id from a META-INF entry of the installed package
 * when one exists and falling back to the JSON value.
 */
package com.zaltevel.common;

import android.content.Context;

import com.zaltevel.model.HTSDKInfo;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置文件读取类
 */
public class HTSDKInfoReader extends HTFileReader {

    private final String SDK_CONFIG_FILE_NAME = "ht_proxy_config.json";

    public JSONObject getSDKOriginData(Context ctx) {
        // Malformed JSON is caught, so the result is then null.
        String jsonStr = openTextFile(ctx, SDK_CONFIG_FILE_NAME);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public HTSDKInfo getSDKInfoFromFile(Context ctx) {
        HTSDKInfo sdkInfo = null;
        String jsonStr = openTextFile(ctx, SDK_CONFIG_FILE_NAME);
        // Returns null, not an empty HTSDKInfo, when the asset is missing or empty.
        if (HTUtils.isNullOrEmpty(jsonStr)) {
            HTLog.w("读取SDK配置信息为空");
            return null;
        }

        try {
            sdkInfo = new HTSDKInfo();

            JSONObject jo = new JSONObject(jsonStr);
            // Missing keys become "" through the helper's defaults, so only malformed JSON fails
            // the parse.
            sdkInfo.appId = HTJSONHelper.getString(jo, "app_id", "");
            sdkInfo.appKey = HTJSONHelper.getString(jo, "app_key", "");
            sdkInfo.secretKey = HTJSONHelper.getString(jo, "secret_key", "");
            sdkInfo.payKey = HTJSONHelper.getString(jo, "pay_key", "");
            sdkInfo.extendKey = HTJSONHelper.getString(jo, "extend_key", "");

            //优先从META_INF中读取渠道号配置
            String channelId = attainChannelFromMETAINF(ctx);
            if (!HTUtils.isNullOrEmpty(channelId)) {
                sdkInfo.customChannelId = channelId;
            } else {
                sdkInfo.customChannelId = HTJSONHelper
                        .getString(jo, "custom_channel_id", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();

            HTLog.e("解析SDK配置信息异常");
            // Discards the partly filled object so callers get either a full result or null.
            sdkInfo = null;
        }

        return sdkInfo;
    }

    /**
     * 从META-INF中获取渠道
     */
    private static String attainChannelFromMETAINF(Context ctx) {
        ZipFile zipFile = null;
        String entryName = "";

        try {
            // sourceDir is the path of the installed APK, which is read as a zip archive.
            zipFile = new ZipFile(ctx.getApplicationInfo().sourceDir);

            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // The first match in archive order wins, and the prefix needs no dash after
                // "channel".
                if (entry.getName().startsWith("META-INF/channel")) {
                    // The folder name has a dash of its own, so the split starts after it.
                    entryName = entry.getName().substring("META-INF/".length());
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure to open or scan the archive leaves entryName empty, which yields "".
            e.printStackTrace();
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 条目名形如 META-INF/channel-xxx-渠道号，取第二个"-"之后的部分
        String[] splits = entryName.split("-");
        String channel = "";
        // Fewer than three parts means no channel: "channel-abc" splits into two and returns "".
        if (splits.length >= 3) {
            // Skips the first two parts plus their two dashes. For "META-INF/channel-abc-1001-x",
            // this skips 7+3+2=12 characters of "channel-abc-1001-x" and gives "1001-x". If no
            // entry matches, entryName is empty, splits has length 1, and "" is returned.
            channel = entryName.substring(splits[0].length() + splits[1].length() + 2);
        }

        return channel;
    }

}
