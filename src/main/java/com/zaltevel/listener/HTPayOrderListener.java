package com.zaltevel.listener;

import com.zaltevel.model.HTError;

import org.json.JSONObject;

/**
 * 
 * 类名： HTPayOrderListener<br>
 * 描述：支付订单监听器<br>
 * 备注：<br>
 *
 */
public interface HTPayOrderListener {

	/**
	 * 获取订单号完成回调
	 * @param cpOrderNumber 游戏服务器返回的订单号
	 * @param appOrderNumber SDK后台返回的订单号
	 */
	void onHTPayOrderNumberCompleted(String cpOrderNumber, String appOrderNumber, JSONObject extend);
	
	/**
	 * 获取订单号错误
	 * @param error 错误对象
	 */
	void onHTPayOrderNumberFailed(HTError error);
}
