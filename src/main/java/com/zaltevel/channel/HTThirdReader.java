/*
 * Loads ht_proxy_config.json through the inherited openTextFile, parses it as a JSON object and
 * copies the Facebook and Google IDs into a new HTThirdInfo, passing "" as the fallback for each
 * key. It returns null when the file text is null or empty, or when parsing fails.
 */
package com.zaltevel.channel;

import android.content.Context;

import com.zaltevel.common.HTFileReader;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  读取第三方配置信息的地方
 */

public class HTThirdReader extends HTFileReader {
    private final String SDK_CONFIG_FILE_NAME = "ht_proxy_config.json";

    public HTThirdInfo getSDKInfoFromFile(Context context) {
        HTThirdInfo sdkInfo;
        String text = openTextFile(context, SDK_CONFIG_FILE_NAME);
        if (HTUtils.isNullOrEmpty(text)) {
            HTLog.w("读取SDK配置信息为空");
            return null;
        }
        try {
            sdkInfo = new HTThirdInfo();
            JSONObject jsonObject = new JSONObject(text);
            sdkInfo.setFaceBookID(HTJSONHelper.getString(jsonObject, HTThirdInfo.KEY_FACE_BOOK_ID, ""));
            sdkInfo.setGoogleID(HTJSONHelper.getString(jsonObject, HTThirdInfo.KEY_GOOGLE_ID, ""));
        } catch (JSONException e) {
            e.printStackTrace();
            // Drop the half-filled object so a parse failure gives null, the same as empty text.
            sdkInfo = null;
            HTLog.e("解析third SDK配置信息异常");
        }
        return sdkInfo;
    }
}
