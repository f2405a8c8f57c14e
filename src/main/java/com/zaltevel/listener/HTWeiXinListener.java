package com.zaltevel.listener;

import org.json.JSONObject;

/**
 * 
 * 类名： HTWeiXinListener<br>
 * 功能： 微信监听器<br>
 * 备注：<br>
 *
 */
public interface HTWeiXinListener {
	
	/**
	 * 微信绑定查询完成回调
	 * @param isBind 是否已绑定微信帐号
	 * @param weixinId 绑定微信帐号的ID
	 * @param extend 扩展信息
	 */
	void onHTWeiXinBindQueryCompleted(boolean isBind, String weixinId, JSONObject extend);
}
