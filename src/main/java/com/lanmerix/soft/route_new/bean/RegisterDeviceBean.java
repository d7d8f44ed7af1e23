package com.lanmerix.soft.route_new.bean;

/**
 * Holds the registerDevice reply (service code, key, device uuid). The push client id is not in
 * the reply; the caller attaches the one it sent.
 */
public class RegisterDeviceBean {

    private String service_code;
    private String key;
    private String device_uuid;
    private String clientid;

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    @Override
    public String toString() {
        return "RegisterDeviceBean{" +
                "service_code='" + service_code + '\'' +
                ", key='" + key + '\'' +
                ", device_uuid='" + device_uuid + '\'' +
                ", clientid='" + clientid + '\'' +
                '}';
    }
}
