// Stand-in for the ReLinker library: loads a native library by name.
package com.getkeepsafe.relinker;

import android.content.Context;

public class ReLinker {
    public static void loadLibrary(Context context, String library) {
        System.loadLibrary(library);
    }
}
