// Stand-in for the APK expansion zip library's APKExpansionSupport: the main OBB file when it exists, else null.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String pkg = context.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + pkg + "/main." + mainVersion + "." + pkg + ".obb");
        return obb.exists() ? new ZipResourceFile(obb.getPath()) : null;
    }
}
