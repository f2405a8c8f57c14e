package com.zaltevel.listener;

import com.zaltevel.platform.notification.HTPNotification;

/**
 * 
 * 类名： HTNotificationListener<br>
 * 描述：通知接口<br>
 * 备注：<br>
 *
 */
public interface HTNotificationListener {

	/**
	 * 收到通知
	 * @param notification 通知信息对象
	 */
	void onHTNotificationReceived(HTPNotification notification);
}
