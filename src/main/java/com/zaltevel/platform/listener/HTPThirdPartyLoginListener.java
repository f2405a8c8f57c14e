/*
 * Told which third-party login button was pressed; the implementer performs that login.
 */
package com.zaltevel.platform.listener;

/**
 * 第三方登录按钮点击
 */
public interface HTPThirdPartyLoginListener {

	enum HTPLoginFrom {
		Google, FackBook
	}

	void onLoginButtonClicked(HTPLoginFrom from);
}
