// Stand-in for the FileDownloader library's FileDownloader: keeps the global settings and creates tasks.
package com.liulishuo.filedownloader;

import android.content.Context;

public class FileDownloader {
    public static Context context;
    public static int post2UIInterval;
    public static int handleSubPackageSize;

    private static final FileDownloader impl = new FileDownloader();

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void setGlobalPost2UIInterval(int intervalMillis) {
        post2UIInterval = intervalMillis;
    }

    /**
     * Accepts any size here, whereas the library throws IllegalArgumentException for sizes of zero
     * or less.
     */
    public static void setGlobalHandleSubPackageSize(int packageSize) {
        handleSubPackageSize = packageSize;
    }

    public static FileDownloader getImpl() {
        return impl;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
