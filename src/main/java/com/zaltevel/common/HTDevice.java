/*
 * Collects device and network facts for the SDK through static methods that share one Context
 * taken from HTDataCenter when the class loads. Most lookups go through Android system services
 * and swallow any exception, returning null, "" or "unknown" instead of throwing. Device id and
 * IMEI both read the same HTDataCenter field, and the OpenUDID comes from HTPOpenUDID_manager.
 */
package com.zaltevel.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.Display;

import com.zaltevel.platform.openudid.HTPOpenUDID_manager;

/**
 * 设备信息
 */
public class HTDevice {

    /**
     * Read once when the class is initialized, so HTDataCenter must already hold its context
     * before any HTDevice member is first used; later changes to HTDataCenter.mContext are not
     * seen here.
     */
    private static Context mContext = HTDataCenter.getInstance().mContext;

    /**
     * 获取手机ID
     *
     * @return String
     */
    public static String getDeviceId() {
        return HTDataCenter.getInstance().adviseId;
    }

    /**
     * 获取设备MAC地址
     *
     * @return String
     */
    public static String getMacAddress() {
        // Stays null if the context is null or any lookup step throws, because the catch leaves
        // this initial value.
        String deviceMacAddr = null;
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            deviceMacAddr = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }

        return deviceMacAddr;
    }

    /**
     * 获取设备IP地址
     *
     * @return String
     */
    public static String getIPAddress() {
        String deviceIpAddr = null;
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            deviceIpAddr = intToIp(wifiInfo.getIpAddress());
        } catch (Exception e) {
        }

        return deviceIpAddr;
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "."
                + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
    }

    /**
     * 获取设备屏幕尺寸
     *
     * @return String
     */
    public static String getResolution() {
        if (mContext == null) {
            HTLog.e("获取设备屏幕尺寸 Context为空");
            return "";
        }

        // The cast needs the shared context to be an Activity; any other context throws
        // ClassCastException here, which is not caught. The result looks like "1080*1920".
        Display display = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        return width + "*" + height;
    }

    /**
     * 获取网络类型
     *
     * @return String
     */
    public static String getNetworkType() {
        // Returned when the connectivity service can't be read, no network is active or connected,
        // or the active one is neither Wi-Fi nor mobile.
        String network = "unknown";

        ConnectivityManager connectivity;
        try {
            connectivity = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            return network;
        }
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return network;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return network;
        }

        // Starts from the subtype name so that unlisted subtype codes return that name; the switch
        // groups known codes into generations, e.g. subtype 13 gives "4g".
        network = networkInfo.getSubtypeName();
        switch (networkInfo.getSubtype()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                network = "2g";
                break;

            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                network = "3g";
                break;

            case 13:
                network = "4g";
                break;

            default:
                // Reached only for unlisted codes: these three names become "3g", so "WCDMA" gives
                // "3g" while any other name is returned as is.
                if (network.equalsIgnoreCase("TD-SCDMA")
                        || network.equalsIgnoreCase("WCDMA")
                        || network.equalsIgnoreCase("CDMA2000"))
                    network = "3g";
                break;
        }

        return network;
    }

    /**
     * 获取android id
     *
     * @return String
     */
    public static String getAndroidId() {
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(
                    mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        return androidId;
    }

    /**
     * 获得IMEI
     *
     * @return String
     */

    public static String getIMEI() {
        return HTDataCenter.getInstance().adviseId;
    }

    /**
     * 获得OpenUDID
     *
     * @return String
     */

    public static String getOpenUDID() {
        return HTPOpenUDID_manager.getOpenUDID();
    }

    /**
     * 获取运营商
     *
     * @return String
     */

    public static String getCarrierType() {
        return "unknown";
    }

    /**
     * 获得手机号
     *
     * @return String
     */

    public static String getPhoneNumber() {
        return "";
    }

}
