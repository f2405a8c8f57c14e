/*
 * Reads a text file from the app's assets and parses the SDK config file into a JSONObject.
 * openFile opens the asset stream, openTextFile reads it line by line into one string, and
 * getSDKOriginData parses that string. A step that cannot open or parse returns null instead of
 * throwing.
 */
package com.zaltevel.platform.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class HTPFileReader {
	
	private final String SDK_CONFIG_FILE_NAME ="ht_proxy_config.json";
	
	
	public JSONObject getSDKOriginData(Context ctx ){
		
		// Null here means the asset could not be opened.
		String str = openTextFile(ctx, SDK_CONFIG_FILE_NAME );
		if( str == null ){
			return null;
		}
		
		try {
			// A parse error is printed and the method then returns null.
			return new JSONObject(str);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 读文本文件
	 * @param fileName
	 * @return
	 */
	public static String openTextFile(Context ctx, String fileName ){
		String result = null;
		InputStream in;
		in = openFile( ctx, fileName );
		
		if( in != null ){
			InputStreamReader isr = new InputStreamReader(in);
		    BufferedReader br = new BufferedReader(isr);
		    String readline = "";
		      
		    result = "";
		    try{
		        while ((readline = br.readLine()) != null) 
		        {
		             // Line breaks are dropped as lines are joined, which does not change how JSON
		             // parses.
		             result += readline;
		        }
		    } 
		    catch (IOException e) {
		        // A read error keeps what was read so far, possibly an empty string, not null.
		        e.printStackTrace();
		    }      
		    try {
		        br.close();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		return result;
	}
	
	/**
	 * 打开文件
	 * @param fileNmae
	 * @return
	 */
	public static InputStream openFile( Context ctx ,String fileNmae ){
		
		// check input data
		InputStream in = null;
		if( ctx == null ){
			HTPLog.e("HTFileReader openFile context is null");
			return null;
		}
		if( HTPUtils.isNullOrEmpty(fileNmae) ){
			HTPLog.e("HTFileReader openFile fileNmae is null");
			return null;
		}
		// An IOException, e.g. for an asset that is not present, leaves in null.
		try {
			in = ctx.getAssets().open(fileNmae);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return in;
	}
	
}
