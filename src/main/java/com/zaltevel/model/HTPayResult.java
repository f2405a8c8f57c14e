/*
 * Builds the result reported after a completed payment; the factory sets code 30 with optional
 * extra info, and getPropertiesMap exposes both under the keys code and extra_info.
 */
package com.zaltevel.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 类名： HTPayResult<br>
 * 描述：支付结果<br>
 * 备注：<br>
 *
 */
public class HTPayResult extends HTBaseEntity {

	/** 支付成功 */
	public static final String CODE_PAY_COMPLETE = "30";

	/**
	 * Stays null on an instance made with the default constructor and never filled.
	 */
	public String code;

	/** 附加信息 */
	public String extraInfo;

	/**
	 * @param extraInfo 附加信息，可为 null
	 */
	public static HTPayResult getPayCompleteResult(String extraInfo) {
		HTPayResult result = new HTPayResult();
		result.code = CODE_PAY_COMPLETE;
		result.extraInfo = extraInfo;
		return result;
	}

	@Override
	protected Map<String, String> getPropertiesMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("code", code);
		map.put("extra_info", extraInfo);
		return map;
	}
}
