package org.cocos2dx.plugin;

import android.content.Context;

public abstract interface InterfaceApp {
	public abstract void onExit(Context context, ExitListener listener);
	
	public abstract void onDestroy(Context context);

	public abstract void onPause(Context context);

	public abstract void onResume(Context context);
	
	/**
	 * Lets the caller know onExit has finished its exit work.
	 */
	public interface ExitListener {
	    public void onExitComplete();
	}
}
