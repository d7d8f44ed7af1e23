/*
 * First extender wizard screen, showing a picture with two pulsing ripple markers and a Next
 * button. Next goes straight to the Meshgo login, unless DeviceManager says device data must be
 * reloaded; in that case a LoadDevice check runs first. A found device is stored in the shared
 * DeviceManager singleton before the login jump, and a failed check sends the user to the
 * set-Wi-Fi screen instead. Each jump passes this class's name as a tag.
 */
package com.lanmerix.soft.route_new.wizard;

import android.graphics.Color;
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
import com.lanmerix.soft.route_new.utils.view.RippleView;

public class FirstExtenderController extends BaseActivity {
    JumpUtils jumpUtils;

    @Override
    public int initLayout() {
        return R.layout.activity_picture;
    }

    @Override
    public void initView() {
        setTitle(R.string.wizard);
        TextView textTitle = findViewById(R.id.TitleText);
        textTitle.setText(R.string.Extender_title1);

        ImageView imageView = findViewById(R.id.statusimgV);
        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.position_exfist));
        TextView textContent = findViewById(R.id.textContent);
        textContent.setText(R.string.Extender_content1);
        // Both ripples grow in white from diameter 0 to 20, and bringToFront keeps them drawn
        // above the status image.
        RippleView rippleView1 = findViewById(R.id.rippleView1);
        rippleView1.setVisibility(View.VISIBLE);
        rippleView1.setRippleColor(Color.WHITE);
        rippleView1.setStartDiameter(0);
        rippleView1.setEndDiameter(20);
        rippleView1.bringToFront();
        rippleView1.onStart();
        RippleView rippleView2 = findViewById(R.id.rippleView2);
        rippleView2.setVisibility(View.VISIBLE);
        rippleView2.setRippleColor(Color.WHITE);
        rippleView2.setStartDiameter(0);
        rippleView2.setEndDiameter(20);
        rippleView2.bringToFront();
        rippleView2.onStart();
        Button btnNext = findViewById(R.id.buttonNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When no reload is needed, the cached device data is reused and the network check
                // is skipped.
                if (!DeviceManager.getInstance(FirstExtenderController.this).isNeedReloadData()) {
                    jumpToLogin();
                } else {
                    LoadDevice mloadDevice = new LoadDevice(FirstExtenderController.this);
                    mloadDevice.StartCheck(new CallCheckBack() {

                        @Override
                        public void ShowStatus(boolean bSuccessful, WifiDeviceMeshgo wifiDevice) {

                            // Success alone is not enough: a null device also counts as failure
                            // and leads to the Wi-Fi setup screen.
                            if (bSuccessful && wifiDevice != null) {
                                WifiAdmin wifiAdmin = new WifiAdmin(FirstExtenderController.this);
                                String ssid = wifiAdmin.getWifiName();

                                // The device is stamped with the SSID the phone is on when the
                                // check finishes.
                                wifiDevice.wif_ssid = ssid;
                                DeviceManager.getInstance(FirstExtenderController.this).setNewDeviceMeshgo(wifiDevice);
                                // Records the success flag in the same singleton as the device.
                                DeviceManager.getInstance(FirstExtenderController.this).setbSuccessful(bSuccessful);
                                jumpToLogin();
                            } else {
                                new ActivityUtil(FirstExtenderController.this).jumpToSetWifi("FirstExtenderController");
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
        // Only the toolbar home arrow closes the screen, but true is returned for every item, so
        // no item falls through to default handling.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void jumpToLogin() {

        new ActivityUtil(this).jumpToLoginMeshgo("FirstExtenderController", null);
    }

    @Override
    public void initData() {
        jumpUtils = new JumpUtils(this);
    }


}
