package com.lanmerix.soft.route_new.wifiSetting.view;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.route_new.R;

/**
 * Hosts WifiSettingFragment, the guide to joining the device's Wi-Fi. Opened by
 * ActivityUtil.jumpToSetWifi when a setup step finds no device on the current network.
 */
public class WifiSettingActivity extends BaseActivity {

    @Override
    public int initLayout() {
        return R.layout.activity_wifi_setting;
    }

    @Override
    public void initView() {
        setTitle(R.string.wifi_setting);
        // After a recreation the fragment manager has already restored the fragment.
        if (bundle == null) {
            // true: opened from the setup steps, which go on to the device login afterwards.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, WifiSettingFragment.newInstance(true))
                    .commit();
        }
    }

    @Override
    public void initData() {
    }
}
