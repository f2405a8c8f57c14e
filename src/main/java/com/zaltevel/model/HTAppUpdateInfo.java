/*
 * Carries the newest app version's code, name, download address and notes, and exposes them to the
 * base entity as a string map.
 */
package com.zaltevel.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 类名： HTAppUpdateInfo<br>
 * 描述：应用更新信息<br>
 * 备注：<br>
 *
 */
public class HTAppUpdateInfo extends HTBaseEntity {

	/** 最新版本号 */
	public String versionCode;

	/** 最新版本名 */
	public String versionName;

	/** 下载地址 */
	public String url;

	/** 更新说明 */
	public String description;

	@Override
	protected Map<String, String> getPropertiesMap() {
		// LinkedHashMap keeps the four keys in the order they are put here.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("version_code", versionCode);
		map.put("version_name", versionName);
		map.put("url", url);
		map.put("description", description);
		return map;
	}
}
