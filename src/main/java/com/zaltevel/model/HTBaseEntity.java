/*
 * Entity base class whose two string forms hand the subclass's getPropertiesMap result to
 * HTUtils.mapToParsString, differing only in the encode flag.
 */
package com.zaltevel.model;

import com.zaltevel.common.HTUtils;

import java.util.Map;

/**
 * 
 * 类名： HTBaseEntity<br>
 * 描述：实体基类<br>
 * 备注：该基类主要规定实体类需要实现getPropertiesMap接口，同时将解析实体默认放在此类<br>
 *
 */
public class HTBaseEntity {

	/**
	 * 返回解析的字符串
	 */
	@Override
	public String toString() {
		return HTUtils.mapToParsString(getPropertiesMap(), false);
	}

	/**
	 * 返回编码后的解析字符串
	 */
	public String toEncodeString() {
		return HTUtils.mapToParsString(getPropertiesMap(), true);
	}

	/**
	 * 获取实体值集合
	 */
	protected Map<String, String> getPropertiesMap() {
		// A class that does not override this passes null to the formatter.
		return null;
	}
}
