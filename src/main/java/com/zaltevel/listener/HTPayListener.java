package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;

/**
 * 
 * 类名： HTPayListener<br>
 * 描述：支付监听器<br>
 * 备注：<br>
 *
 */
public interface HTPayListener {
	
	/**
	 * 支付完成回调
	 * @param result 支付信息对象
	 */
	void onHTPayCompleted(HTPayResult result);
	
	/**
	 * 支付失败或者取消支付回调
	 * @param error 支付错误信息对象
	 */
	void onHTPayFailed(HTError error);
}
