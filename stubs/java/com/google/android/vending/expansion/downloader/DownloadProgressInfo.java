// Stand-in for the APK expansion downloader's DownloadProgressInfo: the progress figures.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;
}
