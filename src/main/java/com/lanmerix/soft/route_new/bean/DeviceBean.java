/*
 * Mutable record describing a device by model, brand, SDK version, LAN IP, LAN and WAN MAC
 * addresses, SSID and an integer network id; fields are only set and read through plain accessors,
 * with no checks on format or range.
 */
package com.lanmerix.soft.route_new.bean;

public class DeviceBean {

    private String Model;
    private String Brand;
    private String sdkVersion;
    private String lan_IP;
    private String lanMacAddr;
    private String wanMacAddr;
    private String SSID;
    /**
     * networkId has package access, unlike the private fields above, so classes in this package
     * can reach it without the accessors; it reads 0 until set.
     */
    int networkId;

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getLan_IP() {
        return lan_IP;
    }

    public void setLan_IP(String lan_IP) {
        this.lan_IP = lan_IP;
    }

    public String getLanMacAddr() {
        return lanMacAddr;
    }

    public void setLanMacAddr(String lanMacAddr) {
        this.lanMacAddr = lanMacAddr;
    }

    public String getWanMacAddr() {
        return wanMacAddr;
    }

    public void setWanMacAddr(String wanMacAddr) {
        this.wanMacAddr = wanMacAddr;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }
}
