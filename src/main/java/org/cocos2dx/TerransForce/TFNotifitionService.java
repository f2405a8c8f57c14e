/*
 * Service that posts a notification whose tap opens the game's launcher activity. Each start whose
 * intent carries a message shows that message at once from onStart. A second path queues messages
 * in the static mMessageList, where checkPushStatus removes and uses the head once its
 * epoch-millisecond mark has passed. PushThread polls that check about once per millisecond and
 * shows each message that is due. mmessage carries the text from either path into
 * showNotification.
 */
package org.cocos2dx.TerransForce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.heartsnet.cch.gptwo.R;

import java.util.ArrayList;
import java.util.List;

public class TFNotifitionService extends Service
{
	public class PushThread implements Runnable
	{
		@Override
		public void run()
		{
			System.out.println("TFNotifitionService.PushThread.run()" + mMessageList.size());

			while (true)
			{
				try
				{
					// Sleeping 1 ms between checks keeps the loop from spinning without pause; an
					// interrupt is only printed and the loop carries on.
					Thread.sleep(1); 
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				} 

				if(checkPushStatus())
				{
					showNotification();
				}
			}
		}
	} 
	/**
	 * Static, so the queue is shared by every instance of the service; only the head is checked,
	 * so entries are taken in list order.
	 */
	static List<TFNotificationMessage> mMessageList = new ArrayList<TFNotificationMessage>(); 
	String mmessage = "";

	Context context = this;

	public TFNotifitionService()
	{
		super();

		System.out.println("TFNotifitionService.TFNotifitionService()");
	} 
	public TFNotifitionService(Context context)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		System.out.println("onCreate()" + mMessageList.size());
		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null)
		{
			// Read under TFBroadcastReceiver.SER_KEY, the key the receiver writes.
			TFNotificationMessage msg = (TFNotificationMessage) intent.getSerializableExtra(TFBroadcastReceiver.SER_KEY);

			mmessage = msg.getMessage();

			showNotification();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public boolean checkPushStatus()
	{
		long thisTime = System.currentTimeMillis();

		if (mMessageList.size() > 0)
		{
			// Only the head is compared: a head mark of 5000 at time 6000 is removed and shown,
			// while at time 4000 it stays queued.
			if (mMessageList.size() > 0 && mMessageList.get(0).getMark() < thisTime)
			{
				mmessage = mMessageList.get(0).getMessage();
				mMessageList.remove(0);
				return true;
			}
		}

		return false;
	}

	public void showNotification()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Opens the game activity by class name as a new task; the reset flag brings an existing
		// task forward.
		intent.setClassName(this, "org.cocos2dx.TerransForce.TerransForce");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and flags 0 make every notification share the same PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		Notification notification;
		Notification.Builder notificationBuilder = new Notification.Builder(this)
				.setContentTitle("")
				.setContentText(mmessage)
				.setSmallIcon(R.drawable.icon)
				.setAutoCancel(true)
				.setOngoing(false)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent);
		// getNotification is the way to build before API 16; build() exists from API 16 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			notification = notificationBuilder.getNotification();
		} else
		{
			notification = notificationBuilder.build();
		}

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is a fixed resource value, so each new notification replaces the previous one
		// rather than stacking.
		manager.notify(com.zaltevel.sdk.R.string.app_name, notification);
	}

}
