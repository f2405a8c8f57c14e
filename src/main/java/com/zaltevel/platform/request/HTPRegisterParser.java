/*
 * Parses a registration answer's data as a user, through the base parser's parseUser.
 */
package com.zaltevel.platform.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册应答：data 为用户信息
 */
public class HTPRegisterParser extends HTPBaseParser {

	@Override
	protected Object parseData(JSONObject json) throws JSONException {
		return parseUser(json);
	}
}
