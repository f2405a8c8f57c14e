/*
 * Pairs a notification name with an arbitrary payload passed to each listener of that name.
 */
package com.zaltevel.platform.notification;

/**
 * 通知
 */
public class HTPNotification {
	public String name;
	public Object userObject;

	public HTPNotification(String name, Object userObject) {
		this.name = name;
		this.userObject = userObject;
	}
}
