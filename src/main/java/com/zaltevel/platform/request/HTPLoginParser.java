/*
 * Parses a login answer's data as a user, through the base parser's parseUser.
 */
package com.zaltevel.platform.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录应答：data 为用户信息
 */
public class HTPLoginParser extends HTPBaseParser {

	@Override
	protected Object parseData(JSONObject json) throws JSONException {
		return parseUser(json);
	}
}
