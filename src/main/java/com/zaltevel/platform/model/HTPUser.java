/*
 * Filled by HTPBaseParser.parseUser from a server data object, one field per key.
 */
package com.zaltevel.platform.model;

/**
 * 平台用户（登录、注册的返回数据）
 */
public class HTPUser {
	public String userId;
	public String userName;
	/** 会话token，交给游戏服务器验证 */
	public String token;
	public String time;
	/** 快速登录时间 */
	public String ltime;
	/** 快速登录token */
	public String ltoken;
	public String mobile;
}
