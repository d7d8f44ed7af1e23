package com.lanmerix.soft.route_new.check;

import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;

public interface CallCheckBack {
	void ShowStatus(boolean isChg, WifiDevice lastScanResult);

	void ShowStatus(boolean isChg, WifiDeviceMeshgo lastScanResult);
}
