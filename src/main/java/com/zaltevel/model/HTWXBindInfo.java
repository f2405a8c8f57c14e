/*
 * WeChat bind query result (flag, account ID, extra JSON) that flattens its fields into strings
 * for the inherited string forms of HTBaseEntity.
 */
package com.zaltevel.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 类名： HTWXBindInfo<br>
 * 功能：微信绑定帐号信息 <br>
 * 备注：<br>
 * 
 */
public class HTWXBindInfo extends HTBaseEntity {

	/**扩展键值-是否已绑定微信帐号*/
	public static final String KEY_IS_BIND = "is_bind";
	
	/**扩展键值-微信帐号ID*/
	public static final String KEY_WEIXIN_ID = "weixin_id";
	
	/**扩展键值-扩展信息*/
	public static final String KEY_EXTEND = "extend";
	
	/**
	 * 是否已绑定微信帐号
	 * */
	public boolean isBind;
	
	/**
	 * 绑定微信帐号的ID
	 * */
	public String weixinID;
	
	/**
	 * 扩展信息
	 * */
	public JSONObject extend;
	
	@Override
	protected Map<String, String> getPropertiesMap() {
		Map<String, String> map = new HashMap<String, String>();
		// The boolean becomes "1" or "0", for example isBind true gives is_bind=1.
		map.put(KEY_IS_BIND, isBind ? "1" : "0");
		map.put(KEY_WEIXIN_ID, weixinID);
		// A null extend is written as an empty string; otherwise JSONObject's compact JSON text is
		// stored.
		map.put(KEY_EXTEND, extend != null ? extend.toString() : "");
		return map;
	}

}
