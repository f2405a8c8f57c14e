// Stand-in for the cocos2d-x plugin-x PluginWrapper: keeps the context and the GL view.
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class PluginWrapper {
    public static Context context;
    public static GLSurfaceView glSurfaceView;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
    }
}
