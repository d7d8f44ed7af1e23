package com.lanmerix.soft.common.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

/**
 * Addresses on the phone's Wi-Fi network: the gateway (the router or mesh device), the phone's
 * own address, and a host name looked up by name.
 */
public class RouteUtil {

    private final Context context;

    public RouteUtil(Context context) {
        this.context = context;
    }

    private WifiManager wifiManager() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The DHCP gateway of the Wi-Fi network as a dotted address, or "" when there is none.
     */
    public String GetMyGateWay() {
        WifiManager wifiManager = wifiManager();
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return "";
        }
        return intToIp(dhcpInfo.gateway);
    }

    /**
     * The phone's own address on the Wi-Fi network, or "" when it has none.
     */
    public String GetMylocalIP() {
        WifiManager wifiManager = wifiManager();
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
            return "";
        }
        return intToIp(wifiInfo.getIpAddress());
    }

    /**
     * Looks the host name up; "" when it cannot be resolved. Blocks, so callers run it off the
     * main thread.
     */
    public String HostToIp(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            LogUtil.e("RouteUtil", "HostToIp " + host + ": " + e);
            return "";
        }
    }

    /**
     * Android keeps IPv4 addresses as ints with the first byte lowest.
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
