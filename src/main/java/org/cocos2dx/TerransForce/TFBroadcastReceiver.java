/*
 * Receives an intent carrying a TFNotificationMessage under SER_KEY and forwards the same message,
 * under the same key, to TFNotifitionService, which shows it as a notification. The message text
 * is logged before the service starts, so the extra must be present.
 */
package org.cocos2dx.TerransForce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TFBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * TFNotifitionService.onStart reads the message with this key.
	 */
	public static final String SER_KEY = "org.cocos2dx.TerransForce.TerransForce.message";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent showIntent = new Intent();
		showIntent.setClass(context, TFNotifitionService.class);
		TFNotificationMessage msg = (TFNotificationMessage) intent
				.getSerializableExtra(SER_KEY);
		Log.v("MyService", msg.getMessage());
		Bundle bundle = new Bundle();
		bundle.putSerializable(SER_KEY, msg);
		showIntent.putExtras(bundle);
		context.startService(showIntent);

	}

}
