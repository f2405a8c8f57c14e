// Stand-in for the APK expansion downloader's IDownloaderClient: the client callbacks and state codes.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_COMPLETED = 1;
    int STATE_FAILED_UNLICENSED = 2;
    int STATE_FAILED_FETCHING_URL = 3;
    int STATE_FAILED_CANCELED = 4;
    int STATE_FAILED = 5;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
