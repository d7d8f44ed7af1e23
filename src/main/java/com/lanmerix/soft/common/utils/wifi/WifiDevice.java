package com.lanmerix.soft.common.utils.wifi;

/**
 * The router's info reply (getInfo), bound by Gson: field names are the JSON keys
 * {"key", "ssid", "mac_lan", "UserInit"}. Absent keys stay null, except UserInit.
 */
public class WifiDevice {
    /**
     * The router's login key; the app signs the admin login with it.
     */
    private String key;
    /**
     * The router's Wi-Fi name.
     */
    private String ssid;
    private String mac_lan;
    /**
     * "10": the admin password is still to be set, "11": the setup wizard is still to run, "12":
     * set up. Starts as "" so an empty device matches none of them.
     */
    private String UserInit = "";

    public String getKey() {
        return key;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMac_lan() {
        return mac_lan;
    }

    public String getUserInit() {
        return UserInit;
    }
}
