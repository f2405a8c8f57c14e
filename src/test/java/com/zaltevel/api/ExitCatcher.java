package com.zaltevel.api;

/**
 * Test helper: runs code that ends the process and returns the exit status instead. It lives outside
 * the instrumented packages, so Robolectric does not route its permission checks back into itself.
 */
public final class ExitCatcher extends SecurityManager {

	private int status = -1;

	/** The status the code passed to System.exit, or -1 when it did not end the process. */
	public static int statusOf(Runnable code) {
		ExitCatcher catcher = new ExitCatcher();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(catcher);
		try {
			code.run();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		return catcher.status;
	}

	@Override
	public void checkPermission(java.security.Permission perm) {
	}

	@Override
	public void checkExit(int s) {
		status = s;
		throw new SecurityException("exit " + s);
	}
}
