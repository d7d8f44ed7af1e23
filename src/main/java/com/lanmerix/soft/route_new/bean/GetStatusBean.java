/*
 * Status snapshot as a nested data object: a when stamp, local time, WAN state, speed and byte
 * counters, three client counts, a device identity block and a list of attached clients. The
 * nested DeviceListBean uses Gson's SerializedName so the JSON key interface, a Java keyword,
 * lands in interfaceX. All members are plain getters and setters with no checks, so any field
 * never set stays null or 0.
 */
package com.lanmerix.soft.route_new.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetStatusBean {


    private String when;

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    /**
     * currentLocalTime is a separate string from when; neither is parsed here.
     */
    private String currentLocalTime;
    private int wanState;
    private WanSettingBean wanSetting;
    /**
     * Speeds are int while the byte totals below are long; an unset speed reads 0.
     */
    private int wanDlSpeed;
    private int wanUpSpeed;
    /**
     * Byte counters are long, as cumulative counts pass 2,147,483,647 (about 2 GiB).
     */
    private long wanDlBytes;
    private long wanUpBytes;
    /**
     * Three separate client counts, one per field; nothing here sums them, so a total such as 3 +
     * 2 + 1 = 6 must be added up by the caller.
     */
    private int wifi24gClient;
    private int wifi5gClient;
    private int wifiGuestClient;
    /**
     * This DeviceBean is the nested GetStatusBean.DeviceBean declared below, not the package-level
     * bean.DeviceBean: a member class shadows the same-named class of the package, so code outside
     * must write GetStatusBean.DeviceBean to reach it.
     */
    private DeviceBean device;
    /**
     * Null until set; an empty list and a missing list are different states for callers that
     * iterate it.
     */
    private List<DeviceListBean> deviceList;

    public String getCurrentLocalTime() {
        return currentLocalTime;
    }

    public void setCurrentLocalTime(String currentLocalTime) {
        this.currentLocalTime = currentLocalTime;
    }

    public int getWanState() {
        return wanState;
    }

    public void setWanState(int wanState) {
        this.wanState = wanState;
    }

    public WanSettingBean getWanSetting() {
        return wanSetting;
    }

    public void setWanSetting(WanSettingBean wanSetting) {
        this.wanSetting = wanSetting;
    }

    public int getWanDlSpeed() {
        return wanDlSpeed;
    }

    public void setWanDlSpeed(int wanDlSpeed) {
        this.wanDlSpeed = wanDlSpeed;
    }

    public int getWanUpSpeed() {
        return wanUpSpeed;
    }

    public void setWanUpSpeed(int wanUpSpeed) {
        this.wanUpSpeed = wanUpSpeed;
    }

    public long getWanDlBytes() {
        return wanDlBytes;
    }

    public void setWanDlBytes(long wanDlBytes) {
        this.wanDlBytes = wanDlBytes;
    }

    public long getWanUpBytes() {
        return wanUpBytes;
    }

    public void setWanUpBytes(long wanUpBytes) {
        this.wanUpBytes = wanUpBytes;
    }

    public int getWifi24gClient() {
        return wifi24gClient;
    }

    public void setWifi24gClient(int wifi24gClient) {
        this.wifi24gClient = wifi24gClient;
    }

    public int getWifi5gClient() {
        return wifi5gClient;
    }

    public void setWifi5gClient(int wifi5gClient) {
        this.wifi5gClient = wifi5gClient;
    }

    public int getWifiGuestClient() {
        return wifiGuestClient;
    }

    public void setWifiGuestClient(int wifiGuestClient) {
        this.wifiGuestClient = wifiGuestClient;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceListBean> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Declares no fields, so an instance holds no data and getWanSetting yields only an empty
     * object or null.
     */
    public static class WanSettingBean {
    }

    /**
     * Identity and version strings of the device; Uptime is kept as a string and is not converted
     * to a number here.
     */
    public static class DeviceBean {

        private String HardwareVersion;
        private String ModelName;
        private String Uptime;
        private String SerialNumber;
        private String SpecVersion;
        private String SoftwareVersion;
        private String Name;
        private String Mac;
        private String ProvisioningCode;

        public String getHardwareVersion() {
            return HardwareVersion;
        }

        public void setHardwareVersion(String HardwareVersion) {
            this.HardwareVersion = HardwareVersion;
        }

        public String getModelName() {
            return ModelName;
        }

        public void setModelName(String ModelName) {
            this.ModelName = ModelName;
        }

        public String getUptime() {
            return Uptime;
        }

        public void setUptime(String Uptime) {
            this.Uptime = Uptime;
        }

        public String getSerialNumber() {
            return SerialNumber;
        }

        public void setSerialNumber(String SerialNumber) {
            this.SerialNumber = SerialNumber;
        }

        public String getSpecVersion() {
            return SpecVersion;
        }

        public void setSpecVersion(String SpecVersion) {
            this.SpecVersion = SpecVersion;
        }

        public String getSoftwareVersion() {
            return SoftwareVersion;
        }

        public void setSoftwareVersion(String SoftwareVersion) {
            this.SoftwareVersion = SoftwareVersion;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getMac() {
            return Mac;
        }

        public void setMac(String Mac) {
            this.Mac = Mac;
        }

        public String getProvisioningCode() {
            return ProvisioningCode;
        }

        public void setProvisioningCode(String ProvisioningCode) {
            this.ProvisioningCode = ProvisioningCode;
        }
    }

    public static class DeviceListBean {

        private String ipAddress;
        private String hostName;
        private String macAddress;
        /**
         * Gson reads and writes this field under the JSON name interface, which cannot be a Java
         * identifier because it is a keyword.
         */
        @SerializedName("interface")
        private String interfaceX;
        /**
         * connectedTime is a string, passed through as given with no time parsing.
         */
        private String connectedTime;

        public String getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getInterfaceX() {
            return interfaceX;
        }

        public void setInterfaceX(String interfaceX) {
            this.interfaceX = interfaceX;
        }

        public String getConnectedTime() {
            return connectedTime;
        }

        public void setConnectedTime(String connectedTime) {
            this.connectedTime = connectedTime;
        }
    }
}
