/*
 * Reads values out of org.json objects and arrays without throwing. A getter returns its default
 * (0, null or a given value) when the container is null, the name is empty, or the read fails.
 * Where isNull is checked first, a missing key or JSON null also yields the default.
 */
package com.zaltevel.platform.common;

import org.json.JSONArray;
import org.json.JSONObject;

public class HTPJSONHelper {
	
	/**
	 * 从JSON中获取整型
	 * @param json
	 * @param name
	 * @return
	 */
	public static int getInt(JSONObject json,String name ){
		return getInt( json, name, 0);
	}
	
	
	
	/**
	 * 从JSON中获取整型
	 * @param json
	 * @param name
	 * @return
	 */
	public static int getInt(JSONObject json,String name , int def_value ){
		
		int ret = def_value ;
		
		// JSON null and a missing key both make isNull true, so the default is returned without
		// calling json.getInt.
		if( json == null || HTPUtils.isNullOrEmpty(name) ||  json.isNull(name) == true ){
			return ret;
		}
			
		try{
			// If the value cannot be read as an int, the exception is swallowed and ret keeps
			// def_value.
			ret = json.getInt(name);
		}
		catch( Exception e ){
		}
		
		return ret;
		
	}
	
	/**
	 * 从JSON中获取字符串
	 * @param json
	 * @param name
	 * @return
	 */
	public static String getString(JSONObject json, String name ){
		return getString(json, name, null);
	}
	
	public static String getString(JSONObject json, String name , String def_value ){
		
		String ret = def_value;
		
		if( json == null || HTPUtils.isNullOrEmpty(name) || json.isNull( name) ) {
			return ret;
		}
		
		try{
			ret = json.getString( name );
		}
		catch( Exception e ){
		}
		
		return ret;
	}
	
	
	
	/**
	 * 从json中获取对象
	 * @param json
	 * @param name
	 * @return
	 */
	public static JSONObject getJSONObject(JSONObject json,String name ){
		
		JSONObject ret = null;
		
		// Unlike getInt and getString, there is no isNull check: a JSON null or missing key ends
		// in the caught exception and a null result.
		if( json == null || HTPUtils.isNullOrEmpty(name) ){
			return ret;
		}
			
		try{
			ret = json.getJSONObject(name);
		}
		catch( Exception e ){
		}
		
		return ret;
		
	}
	
	
	
	public static JSONObject getJSONObject(JSONArray array, int index ){
		
		JSONObject ret = null;
		
		// Valid indexes are 0 to length-1; e.g. with length 3, index 3 returns null.
		if( array == null || index < 0 || index > array.length() - 1 ){
			return ret;
		}
		
		try{
			ret = array.getJSONObject(index);
		}
		catch( Exception e ){
		}
		
		return ret;
	}
	
	public static String getString(JSONArray array, int index ){
		
		String ret = null;
		
		if( array == null || index < 0 || index >  array.length() ){
			return ret;
		}
		
		try{
			ret = array.getString(index);
		}
		catch( Exception e ){
			
		}
		
		return ret;
	}
	
	
	/**
	 * 从json中获取json数组
	 * @param json
	 * @param name
	 * @return
	 */
	public static JSONArray getJSONArray(JSONObject json,String name ){
		
		JSONArray ret = null;
		
		if( json == null || HTPUtils.isNullOrEmpty(name) ){
			return ret;
		}
			
		try{
			ret = json.getJSONArray(name);
		}
		catch( Exception e ){
		}
		
		return ret;
		
	}
	
	
	/**
	 * Returns true for a null json or empty name, so callers can treat those like a missing key.
	 */
	public static boolean isNull(JSONObject json,String name ){
		
		boolean ret = true;
		
		if( json == null || HTPUtils.isNullOrEmpty(name) ){
			return ret;
		}
		
		ret = json.isNull(name);
		
		return ret;
	}
}
