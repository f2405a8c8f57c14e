/*
 * Writes messages to Android's log under the tag HTPlatformSDK. e always logs, i and w log only
 * while mLogEnable is true, and d logs only while HTPConsts.HTPlatformSDK_DEBUG is true.
 */
package com.zaltevel.platform.common;

import android.util.Log;

public class HTPLog {
	
	/**
	 * 是否允许打印日志
	 */
	public static boolean mLogEnable = false ;
	
	public static void e(String str ){
		Log.e( "HTPlatformSDK", str);
	}
	
	public static void i(String str ){
		if( mLogEnable == true ){
			Log.i( "HTPlatformSDK", str);
		}
	}
	
	public static void w(String str ){
		if( mLogEnable == true ){
			Log.i( "HTPlatformSDK", str);
		}
	}
	
	
	public static void d(String str ){
		if( HTPConsts.HTPlatformSDK_DEBUG == true ){
			Log.d( "HTPlatformSDK", str);
		}
	}

}
