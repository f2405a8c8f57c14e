package com.zaltevel.common;

/**
 * SDK常量
 */
public class HTConsts {

    /**
     * SDK调试开关（HTGameProxy.setDebugEnable 修改）
     */
    public static boolean HTSDK_DEBUG = false;

    /**
     * SDK版本号
     */
    public static final String HTSDK_VERSION = "1.1.0";

    /**
     * SDK服务器地址，接口名直接拼在后面
     */
    public static final String BASE_API_URL = "http://api.example/";
}
