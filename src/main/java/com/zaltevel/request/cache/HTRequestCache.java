/*
 * Holds one stored HTTP request to be replayed: its id, URL, parameters, method and how many times
 * it has failed. Static helpers map the method to and from the integer kept in the database, and
 * getPropertiesMap flattens the fields into strings.
 */
package com.zaltevel.request.cache;

import com.zaltevel.model.HTBaseEntity;

import java.util.HashMap;
import java.util.Map;

public class HTRequestCache extends HTBaseEntity {

	public static enum HttpMode
	{
		None,
		Get,
		Post
	}
	
	private String reqId;
	private String url;
	private Map<String, String> params;
	private HttpMode httpMode;
	private int retryCount;
	
	public String getReqId() {
		return reqId;
	}
	public void setReqId(String reqId) {
		this.reqId = reqId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	public HttpMode getHttpMode() {
		return httpMode;
	}
	public void setHttpMode(HttpMode httpMode) {
		this.httpMode = httpMode;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	/**
	 * Maps the stored integer back to a method: 0 gives None, 1 gives Get, 2 gives Post, and any
	 * other value, such as 5 or -1, falls back to None.
	 */
	public static HttpMode intToHttpMode(int httpMode)
    {
        HttpMode mode;
        switch (httpMode)
        {
            case 0:
                mode = HttpMode.None;
                break;
            case 1:
                mode = HttpMode.Get;
                break;
            case 2:
                mode = HttpMode.Post;
                break;
            default:
                mode = HttpMode.None;
                break;
        }
        return mode;
    }
	
	/**
	 * Inverse of intToHttpMode, giving 0, 1 or 2; a null mode throws NullPointerException at the
	 * switch.
	 */
	public static int httpModeToInt(HttpMode mode)
    {
        int httpMode;

        switch (mode)
        {
            case None:
                httpMode = 0;
                break;
            case Get:
                httpMode = 1;
                break;
            case Post:
                httpMode = 2;
                break;
            default:
                httpMode = 0;
                break;
        }

        return httpMode;
    }

	@Override
	protected Map<String, String> getPropertiesMap() {
		
		Map<String, String> propertiesMap = new HashMap<String, String>();
		
		propertiesMap.put("reqId", getReqId());
		propertiesMap.put("url", getUrl());
		// Parameters appear in Map.toString form, and a null map stays null rather than becoming a
		// string.
		propertiesMap.put("params", getParams() != null ? getParams().toString() : null);
		propertiesMap.put("httpMode", getHttpMode() == HttpMode.Get ? "Get" : "Post");
		propertiesMap.put("retryCount", "" + getRetryCount());
		
		return propertiesMap;
	}
}
