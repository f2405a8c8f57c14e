/*
 * Null-safe reads from a string map, where getInt builds on getString and every miss falls back to
 * a default.
 */
package com.zaltevel.common;

import java.util.Map;

/**
 * Map工具类
 */
public class HTMapHelper {

    public static String getString(Map<String, String> map, String key) {
        return getString(map, key, "");
    }

    public static String getString(Map<String, String> map, String key, String defValue) {
        String ret = defValue;

        if (map != null && !map.isEmpty() && !HTUtils.isNullOrEmpty(key)) {
            String value = map.get(key);
            // An empty string counts as missing, so {"a": ""} returns defValue.
            ret = HTUtils.isNullOrEmpty(value) ? defValue : value;
        }

        return ret;
    }

    public static int getInt(Map<String, String> map, String key) {
        return getInt(map, key, 0);
    }

    public static int getInt(Map<String, String> map, String key, int defValue) {
        int ret = defValue;

        // Uses the "" default so that a missing key reaches defValue below; values such as "12a"
        // or "3000000000" make parseInt throw and also give defValue.
        String value = getString(map, key);
        if (!HTUtils.isNullOrEmpty(value)) {
            try {
                ret = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        return ret;
    }

}
