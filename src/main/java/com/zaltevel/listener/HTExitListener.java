package com.zaltevel.listener;

/**
 * 
 * 类名： HTExitListener<br>
 * 描述：退出监听器<br>
 * 备注：<br>
 *
 */
public interface HTExitListener {

	/**
	 * 游戏弹出退出框回调
	 */
	void onHTGameExit();

	/**
	 * 第三方弹出退出框回调
	 */
	void onHTThirdPartyExit();
}
