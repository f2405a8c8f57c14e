/*
 * Forwards every received broadcast to the single listener given at construction, ignoring the
 * context and intent.
 */
package com.zaltevel.google.pay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for Play's PURCHASES_UPDATED broadcast; tells its listener when it arrives.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mListener.receivedBroadcast();
	}
}
