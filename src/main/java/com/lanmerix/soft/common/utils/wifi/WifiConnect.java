package com.lanmerix.soft.common.utils.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmerix.soft.common.utils.RouteUtil;

public class WifiConnect {
    private static WifiConnect instance;

    private WifiConnect() {
    }

    public static synchronized WifiConnect getInstance() {
        if (instance == null) {
            instance = new WifiConnect();
        }
        return instance;
    }

    /**
     * True when the phone has a connected network of any kind.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The address of the Wi-Fi network's gateway, the device the phone is attached to; "" when
     * there is none.
     */
    public String getWifiIP(Context context) {
        return new RouteUtil(context).GetMyGateWay();
    }
}
