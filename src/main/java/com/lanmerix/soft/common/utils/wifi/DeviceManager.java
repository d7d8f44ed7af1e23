package com.lanmerix.soft.common.utils.wifi;

import android.content.Context;
import android.text.TextUtils;

/**
 * The state of the device on the phone's Wi-Fi: the router (WifiDevice) and/or the Meshgo device
 * as last loaded, whether each load and the cloud login succeeded, and the router's login reply.
 * One instance for the app.
 */
public class DeviceManager {
    private static DeviceManager instance;

    private Context context;
    private WifiDevice newDevice;
    private WifiDeviceMeshgo newDeviceMeshgo;
    /**
     * Set for a Meshgo device of version 2 or later.
     */
    private boolean isNewDevice;
    /**
     * The router (or, on the Meshgo login paths, the device) was loaded.
     */
    private boolean bSuccessful;
    private boolean bSuccessfulMeshgo;
    /**
     * The cloud session (service code and session key) was obtained.
     */
    private boolean bSuccessfulLogin;
    private LoginKey loginKey;
    private RouterLoginBean routerLogin;
    private WifiApi wifiApi;
    private DeviceInfo deviceInfo;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        if (context != null) {
            Context app = context.getApplicationContext();
            instance.context = app != null ? app : context;
        }
        return instance;
    }

    /**
     * The router last loaded; an empty one (all values null) when there is none, so callers can
     * read its values directly.
     */
    public WifiDevice getNewDevice() {
        if (newDevice == null) {
            newDevice = new WifiDevice();
        }
        return newDevice;
    }

    public void setNewDevice(WifiDevice newDevice) {
        this.newDevice = newDevice;
    }

    public boolean isNewDevice() {
        return isNewDevice;
    }

    public void setNewDevice(boolean isNewDevice) {
        this.isNewDevice = isNewDevice;
    }

    /**
     * The Meshgo device last loaded; an empty one when there is none. Changes made to the returned
     * object are kept.
     */
    public WifiDeviceMeshgo getNewDeviceMeshgo() {
        if (newDeviceMeshgo == null) {
            newDeviceMeshgo = new WifiDeviceMeshgo();
        }
        return newDeviceMeshgo;
    }

    public void setNewDeviceMeshgo(WifiDeviceMeshgo newDeviceMeshgo) {
        this.newDeviceMeshgo = newDeviceMeshgo;
    }

    public boolean isbSuccessful() {
        return bSuccessful;
    }

    public void setbSuccessful(boolean bSuccessful) {
        this.bSuccessful = bSuccessful;
    }

    public boolean isbSuccessfulMeshgo() {
        return bSuccessfulMeshgo;
    }

    public void setbSuccessfulMeshgo(boolean bSuccessfulMeshgo) {
        this.bSuccessfulMeshgo = bSuccessfulMeshgo;
    }

    public boolean isbSuccessfulLogin() {
        return bSuccessfulLogin;
    }

    public void setbSuccessfulLogin(boolean bSuccessfulLogin) {
        this.bSuccessfulLogin = bSuccessfulLogin;
    }

    public void setLoginKey(LoginKey loginKey) {
        this.loginKey = loginKey;
    }

    public RouterLoginBean getRouterLogin() {
        return routerLogin;
    }

    public void setRouterLogin(RouterLoginBean routerLogin) {
        this.routerLogin = routerLogin;
    }

    public WifiApi getWifiApi() {
        return wifiApi;
    }

    public void setWifiApi(WifiApi wifiApi) {
        this.wifiApi = wifiApi;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The phone is on the Wi-Fi network of the stored router or Meshgo device: the current SSID
     * is that device's SSID.
     */
    public boolean isLinkToWifi() {
        String current = currentSsid();
        if (current.length() == 0) {
            return false;
        }
        return (newDevice != null && current.equals(newDevice.getSsid()))
                || (newDeviceMeshgo != null && current.equals(newDeviceMeshgo.getSsid()));
    }

    /**
     * The phone is on the stored device's Wi-Fi and that device was loaded successfully.
     */
    public boolean isLinkToWifiSuccess() {
        return isLinkToWifi() && (bSuccessful || bSuccessfulMeshgo);
    }

    /**
     * The Meshgo device must be loaded again before its login: none is stored with an address, or
     * it belongs to another Wi-Fi network than the current one.
     */
    public boolean isNeedReloadData() {
        if (newDeviceMeshgo == null || newDeviceMeshgo.wifi_ip == null) {
            return true;
        }
        String current = currentSsid();
        return current.length() == 0 || !current.equals(newDeviceMeshgo.getSsid());
    }

    /**
     * The current SSID, or "" when the phone is on no Wi-Fi network.
     */
    private String currentSsid() {
        if (context == null) {
            return "";
        }
        String ssid = new WifiAdmin(context).getWifiName();
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        return ssid;
    }
}
