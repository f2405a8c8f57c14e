/*
 * Plain holder for the app id, the four keys and the custom channel id, with no logic.
 */
package com.zaltevel.model;

/**
 * 
 * 类名： HTSDKInfo<br>
 * 描述：SDK配置信息（ht_proxy_config.json）<br>
 * 备注：<br>
 *
 */
public class HTSDKInfo {

	public String appId;
	public String appKey;
	public String secretKey;
	public String payKey;
	public String extendKey;
	public String customChannelId;
}
