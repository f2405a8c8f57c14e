/*
 * Lazily created singleton holding shared SDK state as public fields. HTGameProxy.init writes the
 * context, game info, region and language, and the channel's onCreate writes the SDK info. Every
 * field starts null, so readers see null until its writer has run.
 */
package com.zaltevel.common;

import android.content.Context;

import com.zaltevel.listener.HTAppUpdateListener;
import com.zaltevel.listener.HTWeiXinListener;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTSDKInfo;

/**
 * SDK数据中心
 */
public class HTDataCenter {

    private static HTDataCenter mInstance;

    public static HTDataCenter getInstance() {
        if (mInstance == null) {
            mInstance = new HTDataCenter();
        }
        return mInstance;
    }

    /** 游戏Activity（HTGameProxy.init 设置） */
    public Context mContext = null;

    /** 广告/设备ID */
    public String adviseId = null;

    /** 游戏信息 */
    public HTGameInfo mGameInfo = null;

    /** 地区，如 TW、EN */
    public String mRegion = null;

    /** 语言 */
    public String mLanguage = null;

    /** SDK配置信息（渠道 onCreate 读取） */
    public HTSDKInfo mSDKInfo = null;

    /**
     * Optional; the update check only notifies it when set.
     */
    public HTAppUpdateListener mAppUpdateListener = null;

    public HTWeiXinListener mWeiXinListener = null;
}
