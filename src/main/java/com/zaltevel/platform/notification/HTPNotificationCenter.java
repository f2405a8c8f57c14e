/*
 * Delivers named notifications to listeners in the order they registered, calling them on the
 * posting thread.
 */
package com.zaltevel.platform.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知中心：按名称注册的监听收到该名称下发出的每个通知
 */
public class HTPNotificationCenter {

	private static HTPNotificationCenter mInstance;

	private final Map<String, List<HTPNotificationListener>> mListeners = new HashMap<String, List<HTPNotificationListener>>();

	public static synchronized HTPNotificationCenter getInstance() {
		if (mInstance == null) {
			mInstance = new HTPNotificationCenter();
		}
		return mInstance;
	}

	/**
	 * Registering the same listener twice makes it receive each notification twice.
	 */
	public synchronized void register(String name, HTPNotificationListener listener) {
		List<HTPNotificationListener> list = mListeners.get(name);
		if (list == null) {
			list = new ArrayList<HTPNotificationListener>();
			mListeners.put(name, list);
		}
		list.add(listener);
	}

	public void postNotification(String name, Object userObject) {
		List<HTPNotificationListener> list;
		synchronized (this) {
			list = mListeners.get(name);
			// Names with no listeners are ignored.
			if (list == null) {
				return;
			}
			// Copying under the lock lets listeners run outside it, so a listener may register
			// others during delivery without changing the list being iterated; new ones get only
			// later posts.
			list = new ArrayList<HTPNotificationListener>(list);
		}
		HTPNotification notification = new HTPNotification(name, userObject);
		for (HTPNotificationListener listener : list) {
			listener.onHTNotificationReceived(notification);
		}
	}
}
