/*
 * Base plugin that implements every extension callback as a debug log line, for plugin classes to
 * extend and override. Besides logging, a few callbacks record state for subclasses. onCreate
 * keeps the context, onEnterGame copies server and role details out of the parameter map, and
 * onGameLevelChanged updates the role level. onHTPayCompleted keeps the extra info as the order
 * number. The dispatcher sets mExtension after creating an instance, and doRunnableOnMainLooper
 * relies on the stored context.
 */
package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTMapHelper;
import com.zaltevel.common.HTUtils;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTExtension;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.util.Map;

public class HTExtensionHandler implements HTExtensionApi{
    /**
     * The configuration entry this handler was created from, assigned by the dispatcher right
     * after instantiation and before onCreate.
     */
    public HTExtension mExtension = null;
    protected Context mContext = null;
    protected HTPayInfo mPayInfo = null; // 当前支付订单信息
    protected String mCustomOrderNumber = null; // CP订单号
    protected String mServerId = null; // 当前服务器ID
    protected String mServerName = null; // 当前服务器名称
    protected String mRoleId = null; // 当前角色ID
    protected String mRoleName = null; // 当前角色名称
    protected int mRoleLevel; // 当前角色等级
    protected String mIsNewRole = null; // 是否新角色
    protected Map<String, String> mEnterGameParsMap;
    protected HTUser mUser = null; // 当前登录用户
    
	@Override
	public void onCreate(Context context) {
		// Subclasses that override onCreate should call this version, because
		// doRunnableOnMainLooper passes the stored context, which otherwise stays null.
		this.mContext = context;
		HTLog.d("Extension onCreate=>");
	}

	@Override
	public void onPause() {
		HTLog.d("Extension onPause=>");
	}

	@Override
	public void onResume() {
		HTLog.d("Extensio onResume=>");
	}

	@Override
	public void onStart() {
		HTLog.d("Extension onStart=>");
	}

	@Override
	public void onStop() {
		HTLog.d("Extension onStop=>");
	}

	@Override
	public void onDestroy() {
		HTLog.d("Extension onDestroy=>");
	}

	@Override
	public void onRestart() {
		HTLog.d("Extension onRestart=>");
	}

	@Override
	public void doLogin() {
		HTLog.d("Extension doLogin=>");
	}

	@Override
	public void doLogout() {
		HTLog.d("Extension doLogout=>");
	}

	@Override
	public void doPay(HTPayInfo payInfo) {
		HTLog.d("Extension doPay=>");
	}

	@Override
	public void doExit() {
		HTLog.d("Extension doExit=>");
	}
	
	@Override
	public void onHTGameExit() {
		HTLog.d("Extension onHTGameExit=>");
	}

	@Override
	public void onHTThirdPartyExit() {
		HTLog.d("Extension onHTThirdPartyExit=>");
	}

	@Override
	public void onHTLoginCompleted(HTUser user) {
		HTLog.d("Extension onHTLoginCompleted=>");
	}
	
	@Override
	public void onHTLoginFailed(HTError error) {
		HTLog.d("Extension onHTLoginFailed=>");
	}
	
	@Override
	public void onHTLogoutCompleted() {
		HTLog.d("Extension onHTLogoutCompleted=>");
	}
	
	@Override
	public void onHTLogoutFailed(HTError error) {
		HTLog.d("Extension onHTLogoutFailed=>");
	}
	
	@Override
	public void onHTPayCompleted(HTPayResult payResult, String extraInfo) {
		HTLog.d("Extension onHTPayCompleted=>");
		// extraInfo is stored as the order number, replacing the value from any earlier payment.
		this.mCustomOrderNumber = extraInfo;
	}
	
	@Override
	public void onHTPayFailed(HTError error) {
		HTLog.d("Extension onHTPayFailed=>");
	}
	
	@Override
	public void onEnterGame(Map<String, String> paramMap) {
		HTLog.d("Extension onEnterGame=>");
		this.mEnterGameParsMap = paramMap;
		// A null map clears the stored map but leaves the server and role fields from the previous
		// call unchanged.
		if (mEnterGameParsMap != null) {
			this.mServerId = HTMapHelper.getString(mEnterGameParsMap, "cp_server_id");
			this.mServerName = HTMapHelper.getString(mEnterGameParsMap, "cp_server_name");
			this.mRoleId = HTMapHelper.getString(mEnterGameParsMap, "role_id");
			this.mRoleName = HTMapHelper.getString(mEnterGameParsMap, "role_name");
			this.mRoleLevel = HTMapHelper.getInt(mEnterGameParsMap, "role_level");
			this.mIsNewRole = HTMapHelper.getString(mEnterGameParsMap, "is_new_role");
		}
		
	}

	@Override
	public void onGameLevelChanged(int level) {
		HTLog.d("Extension onGameLevelChanged=>");
		// Overwrites the level read from the enter-game map; for example, role_level 10 at entry
		// followed by onGameLevelChanged(12) leaves mRoleLevel at 12.
		this.mRoleLevel = level;
		
	}

	protected void doRunnableOnMainLooper(Runnable runnable) {
		HTUtils.doRunnableOnMainLooper(mContext, runnable);
	}
	

}
