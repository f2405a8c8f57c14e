/*
 * Declares a single callback that receives each HTPNotification delivered to the implementer.
 */
package com.zaltevel.platform.notification;

/**
 * 通知接口
 */
public interface HTPNotificationListener {

	void onHTNotificationReceived(HTPNotification notification);
}
