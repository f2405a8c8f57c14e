/*
 * Carries only a user-facing message; HTPBaseParser fills it for network and parse failures.
 */
package com.zaltevel.platform.model;

/**
 * 请求失败信息
 */
public class HTPError {
	public String message;

	public HTPError(String message) {
		this.message = message;
	}
}
