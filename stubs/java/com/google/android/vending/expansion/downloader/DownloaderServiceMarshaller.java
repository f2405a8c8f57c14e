// Stand-in for the APK expansion downloader's DownloaderServiceMarshaller: a proxy that keeps what it is told.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
    public static class Proxy implements IDownloaderService {
        public final Messenger service;
        public int flags;
        public Messenger client;

        Proxy(Messenger service) {
            this.service = service;
        }

        public void setDownloadFlags(int flags) {
            this.flags = flags;
        }

        public void onClientUpdated(Messenger clientMessenger) {
            client = clientMessenger;
        }
    }

    public static IDownloaderService CreateProxy(Messenger service) {
        return new Proxy(service);
    }
}
