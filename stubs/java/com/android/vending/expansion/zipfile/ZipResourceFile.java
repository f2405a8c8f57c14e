// Stand-in for the APK expansion zip library's ZipResourceFile: names the OBB file.
package com.android.vending.expansion.zipfile;

public class ZipResourceFile {
    public final String path;

    public ZipResourceFile(String path) {
        this.path = path;
    }
}
