package com.zaltevel.listener;

import com.zaltevel.model.HTUser;

import java.util.Map;

/**
 * 
 * 类名： HTLoginVerifyListener<br>
 * 描述：验证登录监听接口<br>
 * 备注：<br>
 * 
 */
public interface HTLoginVerifyListener {

	/**
	 * SDK统一验证登录的回调
	 * 
	 * @param user 用户信息对象 
	 * @param extend 需要扩展传递信息
	 */
	public void onHTLoginVerifyCompleted(HTUser user, Map<String, String> extend);

}
