/*
 * Answers two questions about the current network, whether it is connected and whether it is fast,
 * using the active NetworkInfo. Both public checks go through getNetworkInfo. isConnectedFast adds
 * a classification by transport type and, for mobile networks, by radio subtype. Reading the
 * active network needs the ACCESS_NETWORK_STATE permission.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the active network, read from the ConnectivityManager.
 */
public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, and both checks treat null as not connected.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected and fast: wifi or ethernet, or a mobile network of
     * 3G or better. 2G mobile networks (GPRS, EDGE, CDMA, 1xRTT, iDEN) and unknown ones are slow.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        // Any other type, such as Bluetooth or VPN, falls through to false.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_LTE:
                // A compile-time constant, so it is inlined and the switch still runs on devices
                // older than API 29, where it never matches.
                case TelephonyManager.NETWORK_TYPE_NR:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
