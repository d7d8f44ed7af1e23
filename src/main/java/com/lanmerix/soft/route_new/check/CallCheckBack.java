/*
 * Callback that reports whether a check succeeded, with overloads for WifiDevice and
 * WifiDeviceMeshgo devices.
 */
package com.lanmerix.soft.route_new.check;

import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;

public interface CallCheckBack {
	void ShowStatus(boolean success, WifiDevice device);

	void ShowStatus(boolean success, WifiDeviceMeshgo device);
}
