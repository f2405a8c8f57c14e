/*
 * Holds HTPPlatformLoginActivity.PAGE values in last-in, first-out order; push and pop pass
 * straight through to java.util.Stack.
 */
package com.zaltevel.platform.activity.view;

import com.zaltevel.platform.activity.HTPPlatformLoginActivity;

import java.util.Stack;

public class LoginPageStack extends Stack<HTPPlatformLoginActivity.PAGE> {
	private static final long serialVersionUID = 1L;

	@Override
	public HTPPlatformLoginActivity.PAGE push(HTPPlatformLoginActivity.PAGE page) {
		iterator();
		return super.push(page);
	}

	@Override
	public HTPPlatformLoginActivity.PAGE pop() {
		return super.pop();
	}
}
