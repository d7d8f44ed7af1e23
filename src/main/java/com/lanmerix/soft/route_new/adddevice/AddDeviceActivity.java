/*
 * Hosts two fragments declared in the layout, a sub-device list and a content pane. The listener
 * passes each sub-device chosen in the list to the content pane, which refills its items.
 */
package com.lanmerix.soft.route_new.adddevice;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import butterknife.ButterKnife;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.route_new.NetworkConnectChangedReceiver;
import com.lanmerix.soft.route_new.R;

public class AddDeviceActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private FragmentSubDeviceList fragmentSubDeviceList;
    private FragmentSubDeviceContent fragmentSubDeviceContent;


    /**
     * Assumes fragmentSubDeviceContent is already set when this is first called.
     */
    private SelectSubDeviceListener listener = new SelectSubDeviceListener() {
        @Override
        public void selectSubDevice(String subDeviceId) {
            fragmentSubDeviceContent.setTextView(subDeviceId);
        }
    };

    @Override
    public int initLayout() {
        return R.layout.activity_add_device;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        setTitle("添加设备");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();

        // The returned value is discarded; the list fragment reads this extra itself.
        getIntent().getStringExtra("data");
        fragmentSubDeviceList = (FragmentSubDeviceList)fragmentManager.findFragmentById(R.id.fragmentSubDeviceList);
        // Must be found before setListener runs, because setListener calls the listener at once
        // when the list already has items.
        fragmentSubDeviceContent = (FragmentSubDeviceContent)fragmentManager.findFragmentById(R.id.fragmentSubDeviceContent);
        fragmentSubDeviceList.setListener(listener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes a static field shared with the receiver each time this screen resumes.
        NetworkConnectChangedReceiver.request_type = 1;
    }
}
