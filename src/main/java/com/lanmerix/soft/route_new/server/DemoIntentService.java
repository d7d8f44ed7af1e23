/*
 * Receives callbacks from the Getui push SDK. Each callback logs its argument with Log.e under the
 * tag "GTIntentService". The client id callback is the only one that also stores its value: it
 * writes it to Prefs under "clientid", where other code can read it back.
 */
package com.lanmerix.soft.route_new.server;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lanmerix.soft.common.utils.Prefs;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class DemoIntentService extends GTIntentService {

    /**
     * The SDK reports the process id of its push service here; the value is only logged.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    /**
     * 接收服务器消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Log.e("GTIntentService", "onReceiveMessageData -> GTTransmitMessage = " + gtTransmitMessage);
    }

    /**
     * 接收 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // The value is saved under the key "clientid". A later delivery of a new id overwrites the
        // earlier one.
        Prefs.with(context).write("clientid", clientid);
    }

    /**
     * cid 离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "onReceiveOnlineState -> online = " + online);
    }

    /**
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.e("GTIntentService", "onReceiveCommandResult -> cmdMessage = " + gtCmdMessage);
    }

    /**
     * 通知到达，如果不在通知栏展示会回调此方法
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("GTIntentService", "onNotificationMessageArrived -> gtNotificationMessage = " + gtNotificationMessage);
    }

    /**
     * 通知点击事件
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("GTIntentService", "onNotificationMessageClicked -> gtNotificationMessage = " + gtNotificationMessage);
    }
}
