/*
 * A plain mutable holder for one Wi-Fi device's details: an init flag, MAC, version, a group of
 * URL strings, and a few public fields. Callers set values through setters or direct field writes,
 * and read them back with no checks or side effects.
 */
package com.lanmerix.soft.common.utils.wifi;

public class WifiDeviceMeshgo {
    private boolean isInit;
    private String mac;
    private String ver;
    private String homeUrl;
    private String wizardUrl;
    private String liveSetting;
    private String appLogin;
    private String wifiUrl;
    private String ledUrl;
    private String setUpUrl;
    private String statusUrl;
    /**
     * Starts as "http" rather than null, so a caller that reads it before calling setHttpUrl still
     * gets a non-null value.
     */
    private String httpUrl = "http";
    private String initUrl;
    /**
     * These public fields have no accessors; callers read and write them directly, and wifi_ip and
     * random stay null until assigned.
     */
    public String wifi_ip;
    /**
     * Defaults to an empty string so getSsid never returns null before setSsid is called; a later
     * setSsid(null) still can.
     */
    public String wif_ssid = "";
    public int flag;
    public String random;
    public String password;
    private String setPwd;


    /**
     * Exposed as "Ssid", but it reads and writes the wif_ssid field, so both names refer to the
     * same value.
     */
    public String getSsid() {
        return wif_ssid;
    }

    public void setSsid(String wif_ssid) {
        this.wif_ssid = wif_ssid;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    /**
     * False until setInit(true) is called, because a boolean field defaults to false.
     */
    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getWizardUrl() {
        return wizardUrl;
    }

    public void setWizardUrl(String wizardUrl) {
        this.wizardUrl = wizardUrl;
    }

    public String getWifiUrl() {
        return wifiUrl;
    }

    public void setWifiUrl(String wifiUrl) {
        this.wifiUrl = wifiUrl;
    }

    public String getLedUrl() {
        return ledUrl;
    }

    public void setLedUrl(String ledUrl) {
        this.ledUrl = ledUrl;
    }

    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    public String getSetUpUrl() {
        return setUpUrl;
    }

    public void setSetUpUrl(String setUpUrl) {
        this.setUpUrl = setUpUrl;
    }

    public String getLiveSetting() {
        return liveSetting;
    }

    public void setLiveSetting(String liveSetting) {
        this.liveSetting = liveSetting;
    }

    public String getAppLogin() {
        return appLogin;
    }

    public void setAppLogin(String appLogin) {
        this.appLogin = appLogin;
    }

    public String getSetPwd() {
        return setPwd;
    }

    public void setSetPwd(String setPwd) {
        this.setPwd = setPwd;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }
}
