/*
 * An Android service that offers no binding: onBind returns null for every intent.
 */
package org.cocos2dx.ObbDownlaod;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Google OBB 分包下载服务（下载器替身只用到它的类名） */
public class ObbDownloaderService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
