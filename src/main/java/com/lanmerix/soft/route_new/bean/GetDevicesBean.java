package com.lanmerix.soft.route_new.bean;

/**
 * One element of the get_devices reply array: a device bound to the account.
 */
public class GetDevicesBean {

    private String device_uuid;

    public String getDevice_uuid() {
        return device_uuid;
    }
}
