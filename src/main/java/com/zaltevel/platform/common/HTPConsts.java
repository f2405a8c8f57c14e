package com.zaltevel.platform.common;

/**
 * 平台常量
 */
public class HTPConsts {

	/** 调试开关 */
	public static boolean HTPlatformSDK_DEBUG = false;

	/** 账号服务器地址，接口名接在后面 */
	public static String BASE_API_URL = "http://api.example/";

	/** 用户协议地址；为空时不显示协议栏 */
	public static String POLICY_URL = "";
}
