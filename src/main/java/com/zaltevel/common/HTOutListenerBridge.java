/*
 * Adapts the SDK's separate login, logout, pay, exit, WeiXin and app-update callbacks onto one
 * HTProxyListener. init stores the game's listener and, only when it is non-null, registers this
 * singleton with HTChannelDispatcher and HTDataCenter. Each callback then forwards an action
 * constant and one payload object to onCallBack.
 */
package com.zaltevel.common;

import com.zaltevel.channel.HTChannelDispatcher;
import com.zaltevel.listener.HTAppUpdateListener;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.listener.HTWeiXinListener;
import com.zaltevel.model.HTAppUpdateInfo;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;
import com.zaltevel.model.HTWXBindInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 外部监听转发代理
 */
public class HTOutListenerBridge implements HTLoginListener, HTLogoutListener,
        HTPayListener, HTExitListener, HTWeiXinListener, HTAppUpdateListener {

    private static HTOutListenerBridge mInstance;

    /**
     * Created on first call and then shared, so every caller registers and forwards through the
     * same object.
     */
    public static HTOutListenerBridge getInstance() {
        if (mInstance == null)
            mInstance = new HTOutListenerBridge();

        return mInstance;
    }

    /**
     * Public, so it can be replaced directly; callbacks read it at call time and dereference it
     * without a null check.
     */
    public HTProxyListener mProxyListener = null;


    public void init(HTProxyListener listener) {
        mProxyListener = listener;

        if (mProxyListener != null) {
            HTChannelDispatcher.getInstance().setLoginListener(this);
            HTChannelDispatcher.getInstance().setLogoutListener(this);
            HTChannelDispatcher.getInstance().setPayListener(this);
            HTChannelDispatcher.getInstance().setExitListener(this);

            // App-update and WeiXin callbacks are wired through fields on HTDataCenter rather than
            // through the dispatcher.
            HTDataCenter.getInstance().mAppUpdateListener = this;
            HTDataCenter.getInstance().mWeiXinListener = this;
        } else {
            HTLog.w("未设置Proxy监听，1.1.0版本以上建议设置");
        }
    }

    @Override
    public void onHTAppUpdate(HTAppUpdateInfo appUpdateInfo) {
        mProxyListener.onCallBack(HTProxyListener.ACTION_APP_UPDATE
                , appUpdateInfo);
    }

    @Override
    public void onHTWeiXinBindQueryCompleted(boolean result, String weixinId, JSONObject extend) {
        // Packs the three callback arguments into one HTWXBindInfo because onCallBack carries a
        // single payload.
        HTWXBindInfo wxBindInfo = new HTWXBindInfo();
        wxBindInfo.isBind = result;
        wxBindInfo.weixinID = weixinId;
        wxBindInfo.extend = extend;

        mProxyListener.onCallBack(HTProxyListener.ACTION_WX_BIND_QUERY_COMPLETE
                , wxBindInfo);
    }

    @Override
    public void onHTThirdPartyExit() {
        mProxyListener.onCallBack(HTProxyListener.ACTION_THIRD_PARTY_EXIT, null);
    }

    @Override
    public void onHTGameExit() {
        mProxyListener.onCallBack(HTProxyListener.ACTION_GAME_EXIT, null);
    }

    @Override
    public void onHTPayFailed(HTError error) {
        mProxyListener.onCallBack(HTProxyListener.ACTION_PAY_FAIL, error);
    }

    @Override
    public void onHTPayCompleted(HTPayResult result) {
        mProxyListener.onCallBack(HTProxyListener.ACTION_PAY_COMPLETE, result);
    }

    @Override
    public void onHTLogoutFailed(HTError error) {
        // Logout results reach the game as account-switch actions.
        mProxyListener.onCallBack(HTProxyListener.ACTION_SWITCH_ACCOUNT_FAIL, error);
    }

    @Override
    public void onHTLogoutCompleted(HTUser user, Map<String, String> extraData) {
        // The user and extraData are dropped; only the action reaches the game.
        mProxyListener.onCallBack(HTProxyListener.ACTION_SWITCH_ACCOUNT_COMPLETE, null);
    }

    @Override
    public void onHTLoginFailed(HTError error) {
        mProxyListener.onCallBack(HTProxyListener.ACTION_LOGIN_FAIL, error);
    }

    @Override
    public void onHTLoginCompleted(HTUser user, Map<String, String> extraData) {
        // Forwards the user but not extraData.
        mProxyListener.onCallBack(HTProxyListener.ACTION_LOGIN_COMPLETE, user);
    }
}
