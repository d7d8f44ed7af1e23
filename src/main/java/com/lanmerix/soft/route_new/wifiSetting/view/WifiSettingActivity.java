package com.lanmerix.soft.route_new.wifiSetting.view;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.route_new.NetworkConnectChangedReceiver;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.utils.ActivityUtil;

/**
 * Hosts WifiSettingFragment, the guide to joining the device's Wi-Fi. Opened by
 * ActivityUtil.jumpToSetWifi when a setup step finds no device on the current network. The wizard
 * is started on a cleared task, so MainActivity's network receiver is gone: this screen listens
 * to the network itself, and the receiver's events move the guide between its states.
 */
public class WifiSettingActivity extends BaseActivity {
    private NetworkConnectChangedReceiver networkConnectChangedReceiver;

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
        networkConnectChangedReceiver = new NetworkConnectChangedReceiver("WifiSettingActivity");
        networkConnectChangedReceiver.setReadReceive(true);
        registerReceiver(networkConnectChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the guide lets the setup steps open it again.
        ActivityUtil.jumpToSwitch = -1;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkConnectChangedReceiver);
        super.onDestroy();
    }
}
