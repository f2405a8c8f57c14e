// Stand-in for the APK expansion downloader's DownloaderClientMarshaller: reports that no download is needed.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        // Always no download, whereas the library checks the expansion files and starts the
        // service when they are missing.
        return NO_DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        return new IStub() {
            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context context) {
            }

            public void disconnect(Context context) {
            }
        };
    }
}
