/*
 * Lazily created singleton that owns the one channel instance and the four result listeners
 * HTBaseChannel notifies. createChannel replaces any earlier channel with a fresh HTChannel,
 * dropping the old one's user and role state. The listener fields are package-private so channel
 * code reads them directly. A null listener means that result goes only to the extensions.
 */
package com.zaltevel.channel;

import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;

/**
 * 渠道分发：持有本包唯一的渠道和渠道结果的四个监听器
 */
public class HTChannelDispatcher {

    private static HTChannelDispatcher mInstance;

    public static HTChannelDispatcher getInstance() {
        if (mInstance == null) {
            mInstance = new HTChannelDispatcher();
        }
        return mInstance;
    }

    private HTBaseChannel mChannel = null;

    HTLoginListener mLoginListener = null;
    HTLogoutListener mLogoutListener = null;
    HTPayListener mPayListener = null;
    HTExitListener mExitListener = null;

    /**
     * 创建渠道（本包只有 HTChannel）
     */
    public HTBaseChannel createChannel() {
        mChannel = new HTChannel();
        return mChannel;
    }

    public HTBaseChannel getChannel() {
        return mChannel;
    }

    public void setLoginListener(HTLoginListener listener) {
        mLoginListener = listener;
    }

    public void setLogoutListener(HTLogoutListener listener) {
        mLogoutListener = listener;
    }

    public void setPayListener(HTPayListener listener) {
        mPayListener = listener;
    }

    public void setExitListener(HTExitListener listener) {
        mExitListener = listener;
    }
}
