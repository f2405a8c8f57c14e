/*
 * Stores and reads string values in the private SharedPreferences file named by PREFS_NAME. Each
 * call fetches the preferences again from the given context, so the static field only holds the
 * last fetched instance.
 */
package com.zaltevel.platform.common;

import android.content.Context;
import android.content.SharedPreferences;

public class HTPSharePreferenceUtils {
	/**
	 * 保存信息地址
	 */
	public static final String PREFS_NAME = "com.spade.inc";
	private static SharedPreferences prefs;

	public static void saveString(Context context, String skey, String value) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(skey, value);
		// commit writes synchronously and blocks until the value is saved.
		editor.commit();
	}
	
	public static String loadString(Context context, String skey, String defaultValue) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns defaultValue when the key was never saved.
		return prefs.getString(skey, defaultValue);
	}

}
