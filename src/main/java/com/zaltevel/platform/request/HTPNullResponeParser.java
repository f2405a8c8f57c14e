/*
 * Handles answers whose data is ignored: parseData returns null, so only success or failure
 * matters.
 */
package com.zaltevel.platform.request;

import org.json.JSONObject;

/**
 * 只看成功与否的应答，不解析 data
 */
public class HTPNullResponeParser extends HTPBaseParser {

	@Override
	protected Object parseData(JSONObject json) {
		return null;
	}
}
