package com.zaltevel.platform.listener;

import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPHttpEntity;

/**
 * 平台请求结果（主线程回调）
 */
public interface HTPRequestListener {

	/** 网络或数据解析失败 */
	void onFailed(HTPError error);

	/** 收到服务器应答 */
	void onCompleted(HTPHttpEntity entity);
}
