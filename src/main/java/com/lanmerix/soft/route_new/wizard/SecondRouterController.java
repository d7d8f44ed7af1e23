/*
 * Second router wizard screen, showing the connect-router picture with its title and text and a
 * Next button. Next goes straight to the Meshgo login when DeviceManager has no reload pending.
 * Otherwise a LoadDevice check runs; on success with a device, the device gets the phone's current
 * SSID and is stored with the success flag in the DeviceManager singleton before the login jump,
 * while failure opens the set-Wi-Fi screen. Both jumps are tagged with this class's name.
 */
package com.lanmerix.soft.route_new.wizard;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiAdmin;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.commonapp.LoadDevice;
import com.lanmerix.soft.route_new.utils.ActivityUtil;

public class SecondRouterController extends BaseActivity {
    JumpUtils jumpUtils;

    @Override
    public int initLayout() {
        return R.layout.activity_picture;
    }

    @Override
    public void initView() {
        setTitle(R.string.wizard);
        TextView textTitle = findViewById(R.id.TitleText);
        textTitle.setText(R.string.Router_title2);
        ImageView ivDetect = findViewById(R.id.statusimgV);
        ivDetect.setImageDrawable(getResources().getDrawable(R.mipmap.connect_router_wavlink));

        TextView textContent = findViewById(R.id.textContent);
        textContent.setText(R.string.Router_content2);
        Button btnNext = findViewById(R.id.buttonNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs only when DeviceManager reports that device data needs reloading.
                if (!DeviceManager.getInstance(SecondRouterController.this).isNeedReloadData()) {
                    jumpToLogin();
                } else {
                    LoadDevice mloadDevice = new LoadDevice(SecondRouterController.this);
                    mloadDevice.StartCheck(new CallCheckBack() {

                        @Override
                        public void ShowStatus(boolean bSuccessful, WifiDeviceMeshgo wifiDevice) {

                            // A null device is treated like a failed check.
                            if (bSuccessful && wifiDevice != null) {

                                WifiAdmin wifiAdmin = new WifiAdmin(SecondRouterController.this);
                                String ssid = wifiAdmin.getWifiName();
                                // The SSID is read at callback time, so it is the network the
                                // phone is on when the check finishes.
                                wifiDevice.wif_ssid = ssid;
                                DeviceManager.getInstance(SecondRouterController.this).setNewDeviceMeshgo(wifiDevice);
                                DeviceManager.getInstance(SecondRouterController.this).setbSuccessful(bSuccessful);
                                jumpToLogin();
                            } else {
                                new ActivityUtil(SecondRouterController.this).jumpToSetWifi("SecondRouterController");
                            }
                        }

                        public void ShowStatus(boolean bSuccessful, WifiDevice wifiDevice) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // True is returned for every item, not only for home, which alone finishes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void jumpToLogin() {

        new ActivityUtil(this).jumpToLoginMeshgo("SecondRouterController", null);
    }

    @Override
    public void initData() {
        jumpUtils = new JumpUtils(this);
    }


}
