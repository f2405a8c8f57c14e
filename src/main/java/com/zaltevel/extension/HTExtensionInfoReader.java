/*
 * Reads a JSON array from the text file named below, using the inherited openTextFile, and builds
 * one HTExtension per element. Any missing key becomes an empty string.
 */
package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.common.HTFileReader;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;
import com.zaltevel.model.HTExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTExtensionInfoReader extends HTFileReader {
	//配置文件，各值参考HTExtension类
	private final String SDK_EXTENSION_CONFIG_FILE_NAME = "ht_extension_config.json";
	
	public List<HTExtension> getExtensionInfoFromFile(Context context){
		String content = openTextFile(context, SDK_EXTENSION_CONFIG_FILE_NAME);
		if(HTUtils.isNullOrEmpty(content)){
			HTLog.w("读取插件配置信息为空");
			// Null here means the file was empty or unreadable, while an empty list means the JSON
			// could not be parsed, so callers must check for both.
			return null;
		}
		List<HTExtension> extensions = new ArrayList<HTExtension>();
		try{
			JSONArray jArray = new JSONArray(content);
            for(int i = 0; i < jArray.length(); i++){
            	JSONObject jObject = jArray.getJSONObject(i);
            	HTExtension extension = new HTExtension();
            	extension.appId = HTJSONHelper.getString(jObject, "app_id", "");
            	extension.appKey = HTJSONHelper.getString(jObject, "app_key", "");
            	extension.channelId = HTJSONHelper.getString(jObject, "channel_id", "");
            	extension.extKey = HTJSONHelper.getString(jObject, "ext_key", "");
            	extension.name = HTJSONHelper.getString(jObject, "name", "");
            	extension.description = HTJSONHelper.getString(jObject, "description", "");
            	extension.className = HTJSONHelper.getString(jObject, "class_name", "");
            	extensions.add(extension);
            }
		}catch(JSONException e){
			e.printStackTrace();
			// Clearing drops the entries parsed before the bad element, so callers get either
			// every entry or none.
			extensions.clear();
			HTLog.e("解析插件配置信息异常");
		}
		return extensions;
	}

}
