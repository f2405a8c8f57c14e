/*
 * Entry screen that, on API 23 and later, makes sure the storage permission group is granted
 * before it starts the TerransForce activity and finishes itself. Without the permission it first
 * shows an explanation dialog that cannot be cancelled, then requests the permission through
 * XXPermissions. Any partial grant or refusal leads to a dialog that opens the app's permission
 * settings and ends the process. The back key is ignored, so the flow cannot be left half-way.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.heartsnet.cch.gptwo.R;
import com.ixbetra.permissions.OnPermission;
import com.ixbetra.permissions.Permission;
import com.ixbetra.permissions.XXPermissions;

import java.util.List;

public class SplashActivity extends Activity
{
	private String[] permissions;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);

		//6.0权限处理
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			gotoMainActivity();
		}else{
			checkPermission();
		}
	}

	private void checkPermission() {
		if (!XXPermissions.isHasPermission(this,Permission.Group.STORAGE)){
			// The message is the general text followed by the storage-specific text.
			showSetPermissionDialog(this,getString(R.string.permissions_dialog_title),
					getString(R.string.permissions_dialog_message)+getString(R.string.permissions_dialog_storage));
		}else {
			gotoMainActivity();
		}
	}

	private void showSetPermissionDialog(Context context, String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setMessage(message)
				.setTitle(title)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							// The request starts only from this button, because the dialog cannot
							// be dismissed any other way.
							requestPermissions();
					}
				})
				.setCancelable(false)
				.create();
		dialog.show();
	}

	private void requestPermissions() {

		XXPermissions.with(this)
				//被拒绝后继续申请，直到用户授权或者永久拒绝
				.constantRequest()
				.permission(Permission.Group.STORAGE)
				.request(new OnPermission() {

					@Override
					public void hasPermission(List<String> granted, boolean all) {
						// Only a full grant of the group continues to the game.
						if (all) {//获取权限成功
                            gotoMainActivity();
						}else {//获取权限成功一部分
                            showMissingPermissionDialog();
						}
					}

					@Override
					public void noPermission(List<String> denied, boolean never) {
						// Both branches show the same dialog, so a permanent refusal takes the
						// same settings path as a plain one.
						if(never) {//权限被永久拒绝 授权需要去应用程序权限设置中获取
                            showMissingPermissionDialog();
						}else {//权限拒绝

							showMissingPermissionDialog();
						}
					}
				});
	}

	private void gotoMainActivity() {
		Intent intent = new Intent(this,TerransForce.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so going back from the game does not
		// return here.
		SplashActivity.this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Locks to landscape once the device reports landscape; a change to portrait leaves the
		// requested orientation untouched.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override 
	public void onBackPressed() {
	    // Don't call super.onBackPressed() 在这里不允许用户按返回键
	
	}

	/**
	 * 显示缺失权限提示
	 */
	private void showMissingPermissionDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(getString(R.string.dialog_tip))
				.setMessage(getString(R.string.permissions_dialog_miss_msg))
				.setPositiveButton(getString(R.string.permissions_dialog_miss_reset_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Opens the settings screen and then ends the process, so the
								// permission is checked again on the next launch.
								XXPermissions.gotoPermissionSettings(SplashActivity.this);
								finish();
								java.lang.System.exit(0);
							}
						}).setCancelable(false)
				.create();
		dialog.show();
	}


}
