/*
 * Null-safe getters over org.json objects: each returns a default instead of throwing when the
 * object is null, the key is null or empty, the key is absent or holds JSON null, or the value
 * can't be converted.
 */
package com.zaltevel.common;

import org.json.JSONObject;

/**
 * JSONObject helper类
 */
public class HTJSONHelper {

    public static int getInt(JSONObject jsonObject, String key) {
        return getInt(jsonObject, key, 0);
    }

    public static int getInt(JSONObject jsonObject, String key, int defValue) {
        int ret = defValue;

        if (jsonObject != null && !HTUtils.isNullOrEmpty(key)) {
            if (!jsonObject.isNull(key)) {
                try {
                    // A value that can't be read as an int, such as "abc", throws and is caught,
                    // leaving defValue.
                    ret = jsonObject.getInt(key);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    public static String getString(JSONObject jsonObject, String key) {
        return getString(jsonObject, key, null);
    }

    public static String getString(JSONObject jsonObject, String key, String defValue) {
        String ret = defValue;

        if (jsonObject != null && !HTUtils.isNullOrEmpty(key)) {
            if (!jsonObject.isNull(key)) {
                try {
                    ret = jsonObject.getString(key);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /**
     * Unlike the other getters there is no default parameter: absence or a non-object value gives
     * null.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject ret = null;

        if (jsonObject != null && !HTUtils.isNullOrEmpty(key)) {
            if (!jsonObject.isNull(key)) {
                try {
                    ret = jsonObject.getJSONObject(key);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    public static boolean isNull(JSONObject jsonObject, String key) {
        // A null object or empty key counts as null, so true means "nothing usable here" in every
        // case.
        boolean ret = true;

        if (jsonObject != null && !HTUtils.isNullOrEmpty(key)) {
            ret = jsonObject.isNull(key);
        }

        return ret;
    }

}
