package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.util.Map;

/**
 * 
 * 类名： HTLoginListener<br>
 * 描述：登陆监听接口<br>
 * 备注：<br>
 * 
 */
public interface HTLoginListener {

	/**
	 * SDK 登录或者切换账号成功 SDK登录接口的回调。
	 * 
	 * @param user 用户信息 
	 * @param extend  需要扩展传递信息 
	 */
	void onHTLoginCompleted(HTUser user, Map<String, String> extend);

	/**
	 * 登录失败或者取消回调
	 * 
	 * @param err 错误信息 
	 */
	void onHTLoginFailed(HTError err);

}
