/*
 * Third mesh wizard step, showing the satellite placement picture with three white ripple markers
 * and a Next button that leads to the Meshgo login. As in the extender and router screens, Next
 * either reuses DeviceManager data or runs a LoadDevice check. A found device is stored with the
 * current SSID before the login jump; otherwise the user goes to the set-Wi-Fi screen. Here a
 * loading indicator covers the whole step, and the activity listens on the default EventBus from
 * initData until onDestroy, jumping to login when a FINISHCURRENT event arrives.
 */
package com.lanmerix.soft.route_new.wizard;

import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.loadingDialog.LoadingDialog;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiAdmin;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.R;
import com.lanmerix.soft.route_new.check.CallCheckBack;
import com.lanmerix.soft.route_new.commonapp.LoadDevice;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.utils.view.RippleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeshThreeController extends BaseActivity {
    JumpUtils jumpUtils;
    private LoadingDialog mLoadingDialog;

    @Override
    public int initLayout() {
        return R.layout.activity_mesh3_picture;
    }

    private void jumpToLogin() {
        new ActivityUtil(this).jumpToLoginMeshgo("MeshThreeController", null);
    }

    @Override
    public void initView() {
        TextView textContent = findViewById(R.id.textContent);
        textContent.setText(R.string.Mesh_content3);

        ImageView ivMesh = findViewById(R.id.statusimgV);
        ivMesh.setImageDrawable(getResources().getDrawable(R.mipmap.position_mesh_satellites));

        TextView textTitle = findViewById(R.id.TitleText);
        // The step name goes in the activity title and the in-layout title text is blanked, unlike
        // the extender and router screens, which show a heading there.
        setTitle(R.string.finish_step3);


        textTitle.setText("");

        // Three ripples, each growing from diameter 0 to 20 and each brought in front of the image
        // in the order created.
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
        RippleView rippleView = findViewById(R.id.rippleView);
        rippleView.setVisibility(View.VISIBLE);
        rippleView.setRippleColor(Color.WHITE);
        rippleView.setStartDiameter(0);
        rippleView.setEndDiameter(20);
        rippleView.bringToFront();
        rippleView.onStart();
        Button btnNext = findViewById(R.id.buttonNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown before the branch and dismissed on each of the three outcomes: after the
                // direct login jump, after a successful check and after a failed one.
                showLoading();

                if (!DeviceManager.getInstance(MeshThreeController.this).isNeedReloadData()) {
                    jumpToLogin();
                    dismissLoading();
                } else {
                    LoadDevice mloadDevice = new LoadDevice(MeshThreeController.this);
                    mloadDevice.StartCheck(new CallCheckBack() {

                        @Override
                        public void ShowStatus(boolean bSuccessful, WifiDeviceMeshgo wifiDevice) {

                            // A null device is handled the same as a failed check.
                            if (bSuccessful && wifiDevice != null) {

                                WifiAdmin wifiAdmin = new WifiAdmin(MeshThreeController.this);
                                String ssid = wifiAdmin.getWifiName();
                                wifiDevice.wif_ssid = ssid;

                                DeviceManager.getInstance(MeshThreeController.this).setNewDeviceMeshgo(wifiDevice);
                                DeviceManager.getInstance(MeshThreeController.this).setbSuccessful(bSuccessful);
                                jumpToLogin();

                                dismissLoading();
                            } else {
                                new ActivityUtil(MeshThreeController.this).jumpToSetWifi("MeshThreeController");
                                dismissLoading();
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
        if (id == android.R.id.home) {
            // Only the home arrow finishes the screen, yet true is returned for every item.
            finish();
        }
        return true;
    }

    @Override
    public void initData() {
        jumpUtils = new JumpUtils(this);
        // Registered here and unregistered in onDestroy before super, so the subscription lasts
        // from initData until the activity is destroyed.
        EventBus.getDefault().register(this);


    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on the main thread, and any event state other than FINISHCURRENT is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getState() == MessageEvent.FINISHCURRENT) {
            logout();
        }
    }

    /**
     * Opens the Meshgo login with the same arguments that jumpToLogin uses.
     */
    private void logout() {
        new ActivityUtil(this).jumpToLoginMeshgo("MeshThreeController", null);
    }


}
