/*
 * Lifecycle hooks a plugin implements for the host's exit, destroy, pause and resume, with a
 * listener through which onExit reports that exit has finished.
 */
package org.cocos2dx.plugin;

import android.content.Context;

public interface InterfaceApp {
	public void onExit(Context context, ExitListener listener);
	
	public void onDestroy(Context context);

	public void onPause(Context context);

	public void onResume(Context context);
	
	public interface ExitListener {
	    public void onExitComplete();
	}
}
