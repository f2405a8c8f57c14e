/*
 * Static entry points through which the game drives the SDK. init stores the activity, game info,
 * region and language in the HTDataCenter singleton and hands the outer listener to
 * HTOutListenerBridge; HTUtils later reads its context from there. onCreate builds the channel
 * through HTChannelDispatcher, starts the request cache, starts the extensions and then the
 * channel, and finally asks the server for an app update. Lifecycle, account, pay, exit and role
 * calls go to the current channel first and then, for most of them, to the extension API. Only
 * createChannel installs a channel, so the channel-backed calls rely on onCreate having run.
 */
package com.zaltevel.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.zaltevel.channel.HTBaseChannel;
import com.zaltevel.channel.HTChannelDispatcher;
import com.zaltevel.common.HTConsts;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTKeys;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTOutListenerBridge;
import com.zaltevel.common.HTUtils;
import com.zaltevel.extension.HTExtensionApi;
import com.zaltevel.extension.HTExtensionDispatcher;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTAppUpdateInfo;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.request.HTRequest;
import com.zaltevel.request.cache.HTRequestCacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK对游戏的静态接口
 */
public class HTGameProxy {

    /** SDK服务器的版本检查接口 */
    public static final String ACTION_APP_UPDATE = "appupdate";

    /**
     * Looked up on every call rather than cached, so it returns whichever channel createChannel
     * installed most recently, and null before onCreate.
     */
    private static HTBaseChannel channel() {
        return HTChannelDispatcher.getInstance().getChannel();
    }

    /**
     * Extension API held by the HTExtensionDispatcher singleton; most forwarding methods below
     * call it after the channel.
     */
    private static HTExtensionApi extensions() {
        return HTExtensionDispatcher.getInstance().extensionApi;
    }

    /**
     * 保存游戏Activity、游戏信息、地区和语言，并设置结果监听
     */
    public static void init(Activity activity, HTGameInfo gameInfo, HTProxyListener listener) {
        // This activity becomes the shared context that HTUtils uses for toasts, dialogs and
        // string resources.
        HTDataCenter.getInstance().mContext = activity;
        HTDataCenter.getInstance().mGameInfo = gameInfo;
        // Region and language are copied now, so reassigning the fields on gameInfo later is not
        // reflected in the data center.
        HTDataCenter.getInstance().mRegion = gameInfo.region;
        HTDataCenter.getInstance().mLanguage = gameInfo.language;
        HTOutListenerBridge.getInstance().init(listener);
    }

    public static void setLogEnable(boolean enable) {
        HTLog.mLogEnable = enable;
    }

    public static void setDebugEnable(boolean enable) {
        HTConsts.HTSDK_DEBUG = enable;
    }

    public static String getSDKVersion() {
        return HTConsts.HTSDK_VERSION;
    }

    public static String getChannelSDKVersion() {
        return channel().getChannelSDKVersion();
    }

    /**
     * 创建渠道，启动请求缓存，初始化扩展与渠道，然后检查应用更新
     */
    public static void onCreate(Activity activity) {
        // The channel must exist before channel() is used two lines below. The request cache is
        // set up and started before the update check at the end sends its request.
        HTChannelDispatcher.getInstance().createChannel();
        HTRequestCacheManager.getInstance().init(activity);
        HTRequestCacheManager.getInstance().start();
        extensions().onCreate(activity);
        channel().onCreate(activity);
        checkAppUpdate(activity);
    }

    /**
     * Reads the installed versionCode and sends it to the appupdate action. The update listener is
     * told only when the server's data.version_code is strictly greater than the installed one.
     * For example, with 12 installed, an answer of 12 ends silently and an answer of 13 builds an
     * HTAppUpdateInfo.
     */
    private static void checkAppUpdate(Activity activity) {
        final int versionCode;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            HTLog.e("读取版本号失败，error=" + e);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Concatenation with an empty string turns the int into its decimal text, so 12 is sent as
        // "12".
        params.put("version_code", "" + versionCode);
        HTRequest request = new HTRequest();
        request.setShowProgressDialog(false);
        // The final false is the same keepOnFailure flag that doSendData passes, so a failed check
        // is not kept for resend.
        request.get(ACTION_APP_UPDATE, params, new HTRequestListener() {
            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject data = HTJSONHelper.getJSONObject(new JSONObject(resp), "data");
                    // An equal or older server version means there is no update and nothing is
                    // reported.
                    if (HTJSONHelper.getInt(data, "version_code") <= versionCode) {
                        return;
                    }
                    HTAppUpdateInfo info = new HTAppUpdateInfo();
                    // Every field is read back as a string, so versionCode in the info holds the
                    // server's text rather than the compared int.
                    info.versionCode = HTJSONHelper.getString(data, "version_code");
                    info.versionName = HTJSONHelper.getString(data, "version_name");
                    info.url = HTJSONHelper.getString(data, "url");
                    info.description = HTJSONHelper.getString(data, "description");
                    // The listener is optional; without it a newer version is found but reported
                    // to no one.
                    if (HTDataCenter.getInstance().mAppUpdateListener != null) {
                        HTDataCenter.getInstance().mAppUpdateListener.onHTAppUpdate(info);
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing data object, is only logged and
                    // nothing reaches the game.
                    HTLog.e("版本检查解析失败，error=" + e);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                HTLog.e("版本检查失败，error=" + t);
            }
        }, false);
    }

    /**
     * Each lifecycle callback below calls the channel first and the extensions second.
     */
    public static void onPause() {
        channel().onPause();
        extensions().onPause();
    }

    public static void onResume() {
        channel().onResume();
        extensions().onResume();
    }

    public static void onStart() {
        channel().onStart();
        extensions().onStart();
    }

    public static void onStop() {
        channel().onStop();
        extensions().onStop();
    }

    public static void onDestroy() {
        channel().onDestroy();
        extensions().onDestroy();
    }

    public static void onRestart() {
        channel().onRestart();
        extensions().onRestart();
    }

    /**
     * Only the channel sees activity results; the extensions are not told.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        // Configuration, focus and new-intent events are only logged; neither the channel nor the
        // extensions receive them.
        HTLog.d("onConfigurationChanged=>" + newConfig);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        HTLog.d("onWindowFocusChanged=>" + hasFocus);
    }

    public static void onNewIntent(Intent intent) {
        HTLog.d("onNewIntent=>" + intent);
    }

    /**
     * 是否已登录；showTip 时未登录给出提示
     */
    public static boolean isLogined(boolean showTip) {
        // channel() is tested for null first, so before onCreate this reports not logged in
        // instead of throwing. A user exists from a successful login until doLogoutCompleted
        // clears it.
        boolean logined = channel() != null && channel().getUser() != null;
        if (!logined && showTip) {
            // The toast text comes from the ht_please_login string resource and is empty if that
            // resource is missing.
            HTUtils.doShowToast(HTUtils.getStringByR("ht_please_login"));
        }
        return logined;
    }

    public static void doLogin() {
        // The channel gets null data. The outcome arrives later through HTBaseChannel's login
        // callbacks, not from this call.
        channel().doLogin(null);
        extensions().doLogin();
    }

    public static void doSwitchAccount() {
        // Switching account is only a channel logout here; this method starts no new login.
        channel().doLogout(null);
        extensions().doLogout();
    }

    public static void doPay(HTPayInfo payInfo) {
        // The base channel records payInfo as the current order before the extensions see it.
        channel().doPay(payInfo);
        extensions().doPay(payInfo);
    }

    public static void doExit() {
        channel().doExit();
        extensions().doExit();
    }

    /** 游戏开始：返回是否已登录 */
    public static boolean onStartGame() {
        // Reports whether a user is logged in, without showing the login toast.
        return isLogined(false);
    }

    /** 游戏确认退出 */
    public static void onConfirmExit() {
        HTLog.i("游戏确认退出");
    }

    /**
     * The channel stores the server and role fields that later data reports carry. Until this
     * runs, reports send empty role fields and level 0.
     */
    public static void onEnterGame(Map<String, String> data) {
        channel().onEnterGame(data);
        extensions().onEnterGame(data);
    }

    /**
     * 角色等级变化：交给渠道与扩展，并上报服务器
     */
    public static void onGameLevelChanged(int level) {
        // The channel updates its stored level before the report is built, so a change to level 30
        // is sent as level=30.
        channel().onGameLevelChanged(level);
        extensions().onGameLevelChanged(level);
        // Level reports are always kept for resend on failure; for role name changes the caller
        // chooses.
        channel().doSendData(HTKeys.KEY_ROLE_LEVEL_CHANGED, null, true);
    }

    /**
     * 角色改名并上报服务器
     *
     * @param keepOnFailure 上报失败时是否缓存重发
     */
    public static void onPlayerRoleNameChanged(boolean keepOnFailure, String newRoleName) {
        // The arguments are passed to the channel in the opposite order: the name first, then the
        // flag.
        channel().onPlayerRoleNameChanged(newRoleName, keepOnFailure);
    }

    public static void setShowFunctionMenu(boolean isShow) {
        channel().setShowFunctionMenu(isShow);
    }

    /**
     * 向SDK服务器发送游戏数据，action 见 HTKeys
     */
    public static void doSendData(String action, Map<String, String> params) {
        // Reports are always kept on failure. The params are merged over the channel's user and
        // role fields, so a key such as level replaces the stored value.
        channel().doSendData(action, params, true);
    }
}
