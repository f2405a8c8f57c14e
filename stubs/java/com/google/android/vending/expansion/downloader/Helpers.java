// Stand-in for the APK expansion downloader's Helpers: state names come from a framework string.
package com.google.android.vending.expansion.downloader;

public class Helpers {
    public static int getDownloaderStringResourceIDFromState(int state) {
        return android.R.string.unknownName;
    }
}
