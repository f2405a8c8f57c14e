package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.util.Map;

/**
 * 
 * 类名： HTLogoutListener<br>
 * 描述：退出登陆监听接口<br>
 * 备注：<br>
 *
 */
public interface HTLogoutListener {

	/**
	 * SDK切换账号成功的回调
	 * 
	 * @param user 用户信息
	 * @param extend 需要扩展传递信息
	 */
	void onHTLogoutCompleted(HTUser user, Map<String, String> extend);

	/**
	 * 注销失败的回调
	 * 
	 * @param err 错误信息
	 */
	void onHTLogoutFailed(HTError err);
}
