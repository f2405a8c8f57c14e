/*
 * Holds a logged-in SDK user's ids, token and custom data and exposes them as a string map with
 * snake-case keys, in a fixed order kept by LinkedHashMap.
 */
package com.zaltevel.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 类名： HTUser<br>
 * 描述：SDK用户<br>
 * 备注：<br>
 *
 */
public class HTUser extends HTBaseEntity {

	public String userId;
	public String platformUserId;
	public String platformId;
	public String token;
	public String custom;

	@Override
	protected Map<String, String> getPropertiesMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("user_id", userId);
		map.put("platform_user_id", platformUserId);
		map.put("platform_id", platformId);
		map.put("token", token);
		map.put("custom", custom);
		return map;
	}
}
