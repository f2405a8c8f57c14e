/*
 * Thin wrappers over android.util.Log with the fixed tag "HTGameProxySDK": e and i always log, w
 * logs only when mLogEnable is set, and d only when HTConsts.HTSDK_DEBUG is true.
 */
package com.zaltevel.common;

import android.util.Log;

/**
 * log
 */
public class HTLog {

    /**
     * log控制
     */
    public static boolean mLogEnable = false;

    /**
     * error log打印（支持发布测试版本）
     *
     * @param logStr
     */
    public static void e(String logStr) {
        Log.e("HTGameProxySDK", logStr);
    }

    /**
     * 信息log打印（支持发布测试版本）
     *
     * @param logStr
     */
    public static void i(String logStr) {
        Log.i("HTGameProxySDK", logStr);
    }

    /**
     * 警告log打印（仅SDK测试版本）
     *
     * @param logStr
     */
    public static void w(String logStr) {
        // mLogEnable is public and mutable, so any code can turn warnings on at runtime.
        if (mLogEnable) {
            Log.w("HTGameProxySDK", logStr);
        }
    }

    /**
     * 打印log（仅SDK测试版本）
     *
     * @param logStr
     */
    public static void d(String logStr) {
        if (HTConsts.HTSDK_DEBUG) {
            Log.d("HTGameProxySDK", logStr);
        }
    }
}
