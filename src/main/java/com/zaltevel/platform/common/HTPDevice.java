/*
 * Collects device facts as strings through static methods: the device id, Wi-Fi MAC and IP
 * address, screen size, network generation and Android ID. Every lookup uses one Context, taken
 * from the HTPDataCenter singleton when the class is first loaded. That context must therefore be
 * set before any method here is first called. Most failed system lookups yield null, "" or
 * "unknown" rather than throwing.
 */
package com.zaltevel.platform.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.zaltevel.platform.openudid.HTPOpenUDID_manager;

public class HTPDevice {

    /**
     * Captured once by the static initializer, so later changes to the data center's context are
     * not seen here.
     */
    private static Context mContext = null;

    static {
        // Runs on first use of the class. If the data center has no context yet, mContext stays
        // null and the lookups below fall back to their defaults through their catch blocks or
        // null check.
        mContext = HTPDataCenter.getInstance().mContext;
    }

    // =========================属性==========================

    /**
     *设备id
     */
    public static String getDeviceId() {
        // Returns the id already held by the data center; nothing is computed here.
        return HTPDataCenter.getInstance().adviseId;
    }

    /**
     * 获取mac地址.
     */
    public static String getMacAddress() {
        String result = null;
        // Any exception, including one from a null context, leaves result null.
        try {
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            result = wifiInfo.getMacAddress();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 获取当前IP
     */
    public static String getIPAddress() {
        String result = null;
        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress gives the IPv4 address packed in an int, which intToIp turns into
            // dotted text.
            result = intToIp(wifiInfo.getIpAddress());
        } catch (Exception e) {

        }
        return result;
    }

    private static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 设备屏幕尺寸
     */
    public static String getResolution() {
        // Only the null case is guarded here.
        if(mContext == null) {
            HTPLog.e("获取设备屏幕尺寸 Context为空");
            return "";
        }
        // The cast requires the stored context to be an Activity; any other Context type throws
        // ClassCastException.
        Display ds = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        // Width and height are joined with "*", e.g. 1080*1920.
        return ds.getWidth() + "*" + ds.getHeight();
    }

    /**
     * 网络类型
     */
    public static String getNetworkType() {
        // Stays "unknown" when the service cannot be fetched, there is no connected active
        // network, or the type is neither Wi-Fi nor mobile.
        String strNetworkType = "unknown";
        ConnectivityManager manager = null;
        try {
            manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            return strNetworkType;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // 处理开关关闭，返回值为null，并且返回类型不为wifi和mobile的，直接返回默认值unknown

        if (networkInfo != null && networkInfo.isConnected()) {
            // 是wifi网络，返回
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "wifi";
                // 若为移动网络再继续
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                // The subtype name is kept as the result for subtypes the switch does not map, and
                // it is the value the default branch tests.
                strNetworkType = networkInfo.getSubtypeName();

                // Maps the radio subtype to a generation label; e.g. EDGE gives "2g", HSPA gives
                // "3g" and LTE gives "4g".
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4g";
                        break;
                    // Unmapped subtypes whose name is TD-SCDMA, WCDMA or CDMA2000, in any letter
                    // case, count as 3g. Any other name is returned unchanged.
                    default:
                        // 需要注意TD-SCDMA（TDSCDMA）的分类归属
                        if (strNetworkType.equalsIgnoreCase("TD-SCDMA")
                                || strNetworkType.equalsIgnoreCase("WCDMA")
                                || strNetworkType.equalsIgnoreCase("CDMA2000")) {
                            strNetworkType = "3g";
                        }

                        break;
                }
            }
        }
        return strNetworkType;
    }

    /**
     * 获取运营商类型
     */
    public static String getCarrierType() {
        // Fixed value; no carrier lookup is made.
        return "unknown";
    }

    public static  String getPhoneNumber(){
        // Always returns an empty string.
        return "";
    }

    /**
     * Android ID
     */
    public static String getAndroidId() {
        // Remains "" if the lookup throws, e.g. when the context is null.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return androidId;
    }

    /**
     * OpenUUID
     */
    public static  String getOpenUDID(){
        // Passes through whatever HTPOpenUDID_manager returns.
        return HTPOpenUDID_manager.getOpenUDID();
    }


}
