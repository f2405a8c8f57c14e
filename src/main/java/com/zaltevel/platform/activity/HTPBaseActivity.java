/*
 * Platform screens extend this so each hides its title bar and fixes its orientation from the
 * direction in HTPDataCenter.
 */
package com.zaltevel.platform.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.zaltevel.platform.api.HTPlatform.HTPlatformDirection;
import com.zaltevel.platform.common.HTPDataCenter;

/**
 * 平台界面基类：无标题，方向按 HTPlatform.init 的设置
 */
public class HTPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any direction other than Portrait, including null before init, gives landscape.
		setRequestedOrientation(HTPDataCenter.getInstance().mDirection == HTPlatformDirection.Portrait
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
