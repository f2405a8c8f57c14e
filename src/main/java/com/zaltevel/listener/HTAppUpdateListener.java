package com.zaltevel.listener;

import com.zaltevel.model.HTAppUpdateInfo;

/**
 * 
 * 类名： HTAppUpdateListener<br>
 * 描述：应用更新监听器<br>
 * 备注：<br>
 *
 */
public interface HTAppUpdateListener {

	/**
	 * 应用更新回调
	 * @param appUpdateInfo 更新信息对象
	 */
	void onHTAppUpdate(HTAppUpdateInfo appUpdateInfo);
}
