/*
 * One row of the local accounts table; HTPDBHelper reads and writes each field as one column.
 */
package com.zaltevel.platform.model;

/**
 * 本机登录过的账号（本地数据库记录）
 */
public class HTPDBUser {
	public String userId;
	public String userName;
	public String password;
	public String ltime;
	public String ltoken;
	public String mobile;
}
