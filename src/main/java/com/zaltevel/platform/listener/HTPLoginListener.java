/*
 * Callbacks a login screen reports to: a platform user on success, an error otherwise.
 */
package com.zaltevel.platform.listener;

import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPUser;

/**
 * 平台登录结果
 */
public interface HTPLoginListener {

	void onLoginCompleted(HTPUser user);

	void onLoginFailed(HTPError error);
}
