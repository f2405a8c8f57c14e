package com.zaltevel.listener;

import com.zaltevel.model.HTBaseEntity;

/**
 * 类名： HTProxyListener<br>
 * 描述：回调监听器<br>
 * 备注：<br>
 *
 */
public abstract class HTProxyListener {
	
	/**
	 * 登录完成的回调
	 */
	public static final int ACTION_LOGIN_COMPLETE = 10;
	
	/**
	 * 登录失败的回调
	 */
	public static final int ACTION_LOGIN_FAIL = 11;
	
	/**
	 * 切换帐号完成的回调
	 */
	public static final int ACTION_SWITCH_ACCOUNT_COMPLETE = 20;
	
	/**
	 * 切换帐号失败的回调
	 */
	public static final int ACTION_SWITCH_ACCOUNT_FAIL = 21;
	
	/**
	 * 支付完成的回调
	 */
	public static final int ACTION_PAY_COMPLETE = 30;
	
	/**
	 * 支付失败的回调
	 */
	public static final int ACTION_PAY_FAIL = 31;
	
	/**
	 * 第三方退出界面回调
	 */
	public static final int ACTION_THIRD_PARTY_EXIT = 40;
	
	/**
	 * 游戏退出界面回调
	 */
	public static final int ACTION_GAME_EXIT = 41;

	/**
	 * 应用更新回调
	 */
	public static final int ACTION_APP_UPDATE = 50;
	
	/**
	 * 微信绑定查询完成回调
	 */
	public static final int ACTION_WX_BIND_QUERY_COMPLETE = 60;
	
	/**
	 * 回调方法
	 * @param action 调用的回调方法类型
	 * @param data 返回数据
	 */
	public abstract void onCallBack(int action, HTBaseEntity data);	
}
