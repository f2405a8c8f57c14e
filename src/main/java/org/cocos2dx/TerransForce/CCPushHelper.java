/*
 * On init, cancels the notification whose id equals the integer value of the app_name string
 * resource.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/** 初始化推送：打开游戏即清除之前发出的本地推送 */
public class CCPushHelper
{
	public static void init(Activity activity)
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// TFNotifitionService 以固定的编号发出通知
		manager.cancel(com.zaltevel.sdk.R.string.app_name);
	}
}
