/*
 * Extension record of seven string fields, filled from explicit values, from a raw key-value map
 * or from an encoded key-value string. getPropertiesMap writes the fields back under the same KEY_
 * constants that the map and string constructors read, so the inherited toEncodeString output is
 * the kind of input the string constructor decodes.
 */
package com.zaltevel.model;

import com.zaltevel.common.HTUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类名： HTExtension<br>
 * 描述：扩展信息实体类<br>
 * 备注：<br>
 *
 */
public class HTExtension extends HTBaseEntity {

	/**扩展键值-应用ID*/
	public static final String KEY_APP_ID = "app_id";
	
	/**扩展键值-应用KEY*/
	public static final String KEY_APP_KEY = "app_key";
	
	/**扩展键值-渠道ID*/
	public static final String KEY_CHANNEL_ID = "channel_id";
	
	/**扩展键值-扩展键*/
	public static final String KEY_EXT_KEY = "ext_key";
	
	/**扩展键值-扩展名*/
	public static final String KEY_NAME = "name";
	
	/**扩展键值-扩展描述*/
	public static final String KEY_DESCRIPTION = "description";
	
	/**扩展键值-扩展类名*/
	public static final String KEY_CLASS_NAME = "class_name";
	
	public String appId;
	public String appKey;
	public String channelId;
	public String extKey;
	public String name;
	public String description;
	public String className;

	/**
	 * 构造方法
	 */
	public HTExtension() {
		super();
		// Only this constructor sets defaults, so fields left unset by the other constructors stay
		// null rather than empty.
		init();
	}

	/**
	 * 构造方法
	 * 
	 * @param appID 游戏应用ID
	 * @param appKey 游戏应用KEY
	 * @param channelId 渠道ID
	 * @param extKey 扩展KEY
	 * @param name 扩展名
	 * @param description 扩展描述
	 * @param className 扩展类名
	 */
	public HTExtension(String appID, String appKey, String channelId, String extKey, String name, String description, String className) {
		this.appId = appID;
		this.appKey = appKey;
		this.channelId = channelId;
		this.extKey = extKey;
		this.name = name;
		this.description = description;
		this.className = className;
	}

	/**
	 * 构造方法
	 * 
	 * @param encodeString 编码后的键值对字符串
	 */
	public HTExtension(String encodeString) {
		// The true flag asks for decoding, matching the encode flag toEncodeString passes; a null
		// result leaves every field null.
		Map<String, String> map = HTUtils.parsStringToMap(encodeString, true);
		if (map != null) {
			this.appId = map.get(KEY_APP_ID);
			this.appKey = map.get(KEY_APP_KEY);
			this.channelId = map.get(KEY_CHANNEL_ID);
			this.extKey = map.get(KEY_EXT_KEY);
			this.name = map.get(KEY_NAME);
			this.description = map.get(KEY_DESCRIPTION);
			this.className = map.get(KEY_CLASS_NAME);
		}
	}

	/**
	 * 构造方法
	 * 
	 * @param map 原始键值对集合
	 */
	public HTExtension(Map<String, String> map) {
		// A null map leaves all seven fields null, and any key absent from the map also yields
		// null for that field.
		if (map != null) {
			this.appId = map.get(KEY_APP_ID);
			this.appKey = map.get(KEY_APP_KEY);
			this.channelId = map.get(KEY_CHANNEL_ID);
			this.extKey = map.get(KEY_EXT_KEY);
			this.name = map.get(KEY_NAME);
			this.description = map.get(KEY_DESCRIPTION);
			this.className = map.get(KEY_CLASS_NAME);
		}
	}

	/**
	 * 实体数据初始化
	 */
	private void init() {
		// Empty strings rather than null, so a default instance contributes "" values to
		// getPropertiesMap.
		this.appId = "";
		this.appKey = "";
		this.channelId = "";
		this.extKey = "";
		this.name = "";
		this.description = "";
		this.className = "";
	}

	@Override
	protected Map<String, String> getPropertiesMap() {
		// A fresh HashMap each call, so callers may change it freely; null fields go in as null
		// values, which HashMap allows.
		Map<String, String> map = new HashMap<String, String>();
		map.put(KEY_APP_ID, appId);
		map.put(KEY_APP_KEY, appKey);
		map.put(KEY_CHANNEL_ID, channelId);
		map.put(KEY_EXT_KEY, extKey);
		map.put(KEY_NAME, name);
		map.put(KEY_DESCRIPTION, description);
		map.put(KEY_CLASS_NAME, className);
		return map;
	}

}
