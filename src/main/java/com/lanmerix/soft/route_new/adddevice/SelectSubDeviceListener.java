/*
 * Callback through which the list reports the chosen sub-device's ID.
 */
package com.lanmerix.soft.route_new.adddevice;

public interface SelectSubDeviceListener {
    void selectSubDevice(String subDeviceId);
}
