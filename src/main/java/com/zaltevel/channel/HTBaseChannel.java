/*
 * Base for a login and payment channel: it holds the current user, order and role state, reports
 * game data to the SDK server and turns channel outcomes into callbacks. Subclasses call the
 * protected result methods; each result path notifies the matching listener on HTChannelDispatcher
 * if one is set, and then always the extension API. onCreate loads the context and SDK info and
 * publishes the SDK info to HTDataCenter. doSendData reads back the role fields set by
 * onEnterGame, onGameLevelChanged and onPlayerRoleNameChanged.
 */
package com.zaltevel.channel;

import android.content.Context;
import android.content.Intent;

import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTKeys;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTMapHelper;
import com.zaltevel.common.HTSDKInfoReader;
import com.zaltevel.common.HTUtils;
import com.zaltevel.extension.HTExtensionDispatcher;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTSDKInfo;
import com.zaltevel.model.HTUser;
import com.zaltevel.request.HTRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道基类：保存登录、支付与角色状态，把渠道结果交给 HTChannelDispatcher 的监听器和扩展
 */
public abstract class HTBaseChannel {

    /** SDK服务器的登录验证接口 */
    public static final String ACTION_LOGIN_VERIFY = "loginverify";

    /**
     * Set by onCreate; doRunnableOnMainLooper needs it to reach the main looper.
     */
    protected Context mContext = null;
    protected HTSDKInfo mSDKInfo = null; // SDK配置
    protected HTThirdInfo mThirdSDKInfo = null; // 第三方配置
    /**
     * Set only by a successful login, verified or not, and cleared by doLogoutCompleted;
     * HTGameProxy.isLogined depends on it.
     */
    protected HTUser mUser = null; // 当前登录用户
    protected HTPayInfo mPayInfo = null; // 当前支付订单信息
    /**
     * Passed to the extensions with each completed payment.
     */
    protected String mCustomOrderNumber = null; // SDK订单号
    protected String mCustomServerId = null; // 订单的服务器ID
    protected JSONObject mCustomOrderData = null; // 订单数据（sku、type、amount）
    protected String mServerId = null; // 当前服务器ID
    protected String mServerName = null; // 当前服务器名称
    protected String mRoleId = null; // 当前角色ID
    protected String mRoleName = null; // 当前角色名称
    /**
     * A primitive int, so it reads 0 until onEnterGame or onGameLevelChanged sets it, and reports
     * send level=0 until then.
     */
    protected int mRoleLevel; // 当前角色等级
    protected String mIsNewRole = null; // 是否新角色
    /**
     * The caller's enter-game map, stored as given.
     */
    protected Map<String, String> mEnterGameParsMap;

    /** 渠道标识 */
    public abstract String getChannelKey();

    /** 渠道SDK版本 */
    public abstract String getChannelSDKVersion();

    /** 显示或隐藏悬浮菜单 */
    protected abstract void doCreateFunctionMenu(boolean isShow);

    /**
     * Public entry point over the subclass's abstract menu method.
     */
    public void setShowFunctionMenu(boolean isShow) {
        doCreateFunctionMenu(isShow);
    }

    /** 当前登录用户，未登录为 null */
    public HTUser getUser() {
        return mUser;
    }

    public void onCreate(Context context) {
        mContext = context;
        // Both configurations are read from files through the context; only the SDK info is shared
        // through HTDataCenter.
        mSDKInfo = new HTSDKInfoReader().getSDKInfoFromFile(context);
        mThirdSDKInfo = new HTThirdReader().getSDKInfoFromFile(context);
        HTDataCenter.getInstance().mSDKInfo = mSDKInfo;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void doLogin(Map<String, String> data) {
    }

    public void doLogout(Map<String, String> data) {
    }

    /**
     * A subclass that overrides doPay keeps mPayInfo current only if it calls this implementation.
     */
    public void doPay(HTPayInfo payInfo) {
        mPayInfo = payInfo;
    }

    public void doExit() {
    }

    public void onEnterGame(Map<String, String> data) {
        // The map is stored before the null check. A null map therefore clears mEnterGameParsMap
        // but leaves the previous server and role fields in place.
        mEnterGameParsMap = data;
        if (data != null) {
            mServerId = HTMapHelper.getString(data, HTKeys.KEY_CP_SERVER_ID);
            mServerName = HTMapHelper.getString(data, HTKeys.KEY_CP_SERVER_NAME);
            mRoleId = HTMapHelper.getString(data, HTKeys.KEY_ROLE_ID);
            mRoleName = HTMapHelper.getString(data, HTKeys.KEY_ROLE_NAME);
            mRoleLevel = HTMapHelper.getInt(data, HTKeys.KEY_ROLE_LEVEL);
            mIsNewRole = HTMapHelper.getString(data, HTKeys.KEY_IS_NEW_ROLE);
        }
    }

    public void onGameLevelChanged(int level) {
        mRoleLevel = level;
    }

    /** 角色改名：记下新名字并上报 */
    public void onPlayerRoleNameChanged(String newRoleName, boolean keepOnFailure) {
        // The name is stored before reporting, so the report's rolename already carries the new
        // name.
        mRoleName = newRoleName;
        doSendData(HTKeys.KEY_ROLE_NAME_CHANGED, null, keepOnFailure);
    }

    /**
     * 带上用户与角色信息向SDK服务器上报
     */
    public void doSendData(final String action, Map<String, String> params, boolean keepOnFailure) {
        // Builds the report from six base fields, using an empty string for each missing one;
        // before login and enter-game, uid, psid, psname, roleid and rolename are "" and level is
        // "0".
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", mUser == null ? "" : mUser.userId);
        data.put("psid", mServerId == null ? "" : mServerId);
        data.put("psname", mServerName == null ? "" : mServerName);
        data.put("roleid", mRoleId == null ? "" : mRoleId);
        data.put("rolename", mRoleName == null ? "" : mRoleName);
        data.put("level", "" + mRoleLevel);
        if (params != null) {
            // The params are added last, so a key they share with the base fields wins.
            data.putAll(params);
        }
        // There is no progress dialog and the outcome is only logged. keepOnFailure goes to the
        // request as its last argument, which decides whether a failed report is cached for
        // resend.
        HTRequest request = new HTRequest();
        request.setShowProgressDialog(false);
        request.get(action, data, new HTRequestListener() {
            @Override
            public void onSuccess(String resp) {
                HTLog.d(action + " 上报完成：" + resp);
            }

            @Override
            public void onFailure(Throwable t) {
                HTLog.e(action + " 上报失败：" + t);
            }
        }, keepOnFailure);
    }

    /**
     * 渠道登录完成；verify 时先经SDK服务器验证，服务器的应答成为 mUser
     */
    protected void doLoginCompleted(Map<String, String> data, final Map<String, String> extend, boolean verify) {
        // Without verify, the channel's own map becomes the user directly, so its keys must be
        // user_id, platform_user_id, platform_id, token and custom; missing keys become empty
        // strings. With verify, the map is sent to loginverify, and only the server's data object
        // becomes the user.
        if (!verify) {
            onLoginVerified(getUser(new JSONObject(data)), extend);
            return;
        }
        // The verify request is never kept for resend, and every failure branch ends in
        // doLoginFailed.
        new HTRequest().get(ACTION_LOGIN_VERIFY, data, new HTRequestListener() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject root = new JSONObject(resp);
                    // A missing or non-numeric errno counts as -1, so only an explicit 0 passes.
                    // For example, errno 5 gives an HTError with code "5" and the server's errmsg,
                    // or "" without one.
                    if (root.optInt("errno", -1) != 0) {
                        doLoginFailed(new HTError("" + root.optInt("errno", -1), HTJSONHelper.getString(root, "errmsg", "")));
                        return;
                    }
                    onLoginVerified(getUser(HTJSONHelper.getJSONObject(root, "data")), extend);
                } catch (Exception e) {
                    // Malformed JSON gives the generic login failure instead of the server's
                    // message.
                    HTLog.e("登录验证解析失败，error=" + e);
                    doLoginFailed(HTError.getLoginFailError());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                HTLog.e("登录验证请求失败，error=" + t);
                doLoginFailed(HTError.getLoginFailError());
            }
        }, false);
    }

    /**
     * Copies the five user fields, each defaulting to an empty string when absent.
     */
    private HTUser getUser(JSONObject jo) {
        HTUser user = new HTUser();
        user.userId = HTJSONHelper.getString(jo, "user_id", "");
        user.platformUserId = HTJSONHelper.getString(jo, "platform_user_id", "");
        user.platformId = HTJSONHelper.getString(jo, "platform_id", "");
        user.token = HTJSONHelper.getString(jo, "token", "");
        user.custom = HTJSONHelper.getString(jo, "custom", "");
        return user;
    }

    private void onLoginVerified(HTUser user, Map<String, String> extend) {
        // The user is stored before any callback, so a listener that calls isLogined already sees
        // true.
        mUser = user;
        HTLog.i("登录成功，user=" + user);
        if (HTChannelDispatcher.getInstance().mLoginListener != null) {
            HTChannelDispatcher.getInstance().mLoginListener.onHTLoginCompleted(user, extend);
        }
        // The extensions receive the user but not the extend map.
        HTExtensionDispatcher.getInstance().extensionApi.onHTLoginCompleted(user);
    }

    protected void doLoginFailed(HTError error) {
        if (HTChannelDispatcher.getInstance().mLoginListener != null) {
            HTChannelDispatcher.getInstance().mLoginListener.onHTLoginFailed(error);
        }
        HTExtensionDispatcher.getInstance().extensionApi.onHTLoginFailed(error);
    }

    protected void doLogoutCompleted(Map<String, String> extend) {
        // The previous user is captured before clearing, so the listener learns who logged out
        // while isLogined already returns false.
        HTUser user = mUser;
        mUser = null;
        if (HTChannelDispatcher.getInstance().mLogoutListener != null) {
            HTChannelDispatcher.getInstance().mLogoutListener.onHTLogoutCompleted(user, extend);
        }
        HTExtensionDispatcher.getInstance().extensionApi.onHTLogoutCompleted();
    }

    protected void doLogoutFailed(HTError error) {
        if (HTChannelDispatcher.getInstance().mLogoutListener != null) {
            HTChannelDispatcher.getInstance().mLogoutListener.onHTLogoutFailed(error);
        }
        HTExtensionDispatcher.getInstance().extensionApi.onHTLogoutFailed(error);
    }

    protected void doPayCompleted(HTPayResult result) {
        if (HTChannelDispatcher.getInstance().mPayListener != null) {
            HTChannelDispatcher.getInstance().mPayListener.onHTPayCompleted(result);
        }
        // Besides the result, the extensions receive the SDK order number held in
        // mCustomOrderNumber.
        HTExtensionDispatcher.getInstance().extensionApi.onHTPayCompleted(result, mCustomOrderNumber);
    }

    protected void doPayFailed(HTError error) {
        if (HTChannelDispatcher.getInstance().mPayListener != null) {
            HTChannelDispatcher.getInstance().mPayListener.onHTPayFailed(error);
        }
        HTExtensionDispatcher.getInstance().extensionApi.onHTPayFailed(error);
    }

    /**
     * Exit confirmed by the game; doThirdPartyExit below covers an exit handled by the channel's
     * own UI. Both follow the listener-then-extensions order.
     */
    protected void doGameExit() {
        if (HTChannelDispatcher.getInstance().mExitListener != null) {
            HTChannelDispatcher.getInstance().mExitListener.onHTGameExit();
        }
        HTExtensionDispatcher.getInstance().extensionApi.onHTGameExit();
    }

    protected void doThirdPartyExit() {
        if (HTChannelDispatcher.getInstance().mExitListener != null) {
            HTChannelDispatcher.getInstance().mExitListener.onHTThirdPartyExit();
        }
        HTExtensionDispatcher.getInstance().extensionApi.onHTThirdPartyExit();
    }

    protected void doRunnableOnMainLooper(Runnable runnable) {
        // Uses the context from onCreate, so it cannot be used before the channel is created.
        HTUtils.doRunnableOnMainLooper(mContext, runnable);
    }
}
