package com.zaltevel.listener;

/**
 * 
 * 类名： HTRequestListener<br>
 * 描述：请求监听器<br>
 * 备注：<br>
 * 
 */
public interface HTRequestListener {
	
	/**
	 * 成功请求后回调
	 * 
	 * @param resp 返回数据
	 */
	void onSuccess(String resp);

	/**
	 * 请求失败回调
	 * @param t 源异常
	 */
	void onFailure(Throwable t);
}
