/*
 * Listens for connectivity broadcasts and turns Wi-Fi state changes into EventBus MessageEvents.
 * Broadcasts are ignored until setReadReceive(true) is called, and readyReceive stays false while
 * a connectivity change is handled. Connecting to a network other than the expected device SSID
 * makes requestNewDevice run an automatic login, whose result posts LINKED_NEW_SUCCESS or
 * UNLINKED. Connecting to that SSID posts RELINKED, while a disconnect or missing Wi-Fi info posts
 * UNLINKED.
 */
package com.lanmerix.soft.route_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiAdmin;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginerAuto;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    public static final int request_all = 0;
    public static final int request_route = 1;
    public static final int request_meshgo = 2;
    public static final int request_none = -1;
    /**
     * Static and shared by every instance; MainFragment sets it to request_route before its
     * setWifi call, and requestNewDevice passes it on as the device type.
     */
    public static int request_type = request_all;
    private boolean readyReceive = false;
    /**
     * Name used only in the log line of onReceive.
     */
    private String receiver = "null";
    private Context context;
    WifiAdmin wifiAdmin;
    public NetworkConnectChangedReceiver() {
    }

    public NetworkConnectChangedReceiver(String name) {
        receiver = name;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Until setReadReceive(true) is called, every broadcast is dropped.
        if (!readyReceive) return;
        LogUtil.e("receiver=", receiver + "=" + intent.getAction());
        this.context=context;
        wifiAdmin = new WifiAdmin(context);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            readyReceive = false;
            //获取联系管理器
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifiInfo != null) {
                if (NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
                    // The expected SSID is the new device's, or the Meshgo device's when the first
                    // is empty; it must be non-null, since equals is called on it.
                    String strDeviceSsid =DeviceManager.getInstance(context).getNewDevice().getSsid();
                    if (TextUtils.isEmpty(strDeviceSsid)){
                        strDeviceSsid=DeviceManager.getInstance(context).getNewDeviceMeshgo().getSsid();
                    }
                    if (!strDeviceSsid.equals(wifiAdmin.getWifiName())) {
                        requestNewDevice();
                    } else {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.RELINKED));
                    }
                } else if (NetworkInfo.State.DISCONNECTED == wifiInfo.getState()) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.UNLINKED));
                }
            } else {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.UNLINKED));
            }
            // Reset once handling ends; a login started by requestNewDevice also sets it to true
            // in either callback.
            readyReceive = true;
        }
    }

    private void requestNewDevice() {
        // Uses the context saved by the most recent onReceive.
        LoginerAuto loginerAuto = new LoginerAuto(context);
        loginerAuto.setDeviceType(request_type);
        loginerAuto.login(new Login.LoginState() {
            @Override
            public void loginSuccess(long elapsedMillis) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.LINKED_NEW_SUCCESS));
                NetworkConnectChangedReceiver.this.readyReceive = true;
            }
            @Override
            public void loginFail(String hint_info) {
                EventBus.getDefault().post(new MessageEvent(MessageEvent.UNLINKED));
                NetworkConnectChangedReceiver.this.readyReceive = true;
            }
        });

    }

    public void setReadReceive(boolean ready){
        readyReceive=ready;
    }
}
