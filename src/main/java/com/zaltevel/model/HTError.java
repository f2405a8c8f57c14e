/*
 * Describes an SDK error as a string code plus message. The pay-fail and login-fail factories pair
 * their code with a message read from string resources through HTUtils, the custom factory takes
 * any message, and getPropertiesMap exposes both fields under fixed keys.
 */
package com.zaltevel.model;

import com.zaltevel.common.HTUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 类名： HTError<br>
 * 描述：错误信息<br>
 * 备注：<br>
 *
 */
public class HTError extends HTBaseEntity {

	/** 支付失败 */
	public static final String CODE_PAY_FAIL = "31";

	/** 登录失败 */
	public static final String CODE_LOGIN_FAIL = "11";

	/** 自定义错误 */
	public static final String CODE_CUSTOM = "-1";

	public String code;
	public String message;

	public HTError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public static HTError getPayFailError() {
		return new HTError(CODE_PAY_FAIL, HTUtils.getStringByR("ht_pay_failed"));
	}

	public static HTError getLoginFailError() {
		return new HTError(CODE_LOGIN_FAIL, HTUtils.getStringByR("ht_login_failed"));
	}

	/**
	 * The message is stored as given, under code -1.
	 */
	public static HTError getCustomError(String message) {
		return new HTError(CODE_CUSTOM, message);
	}

	@Override
	protected Map<String, String> getPropertiesMap() {
		// Insertion order puts code before message.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("code", code);
		map.put("message", message);
		return map;
	}
}
