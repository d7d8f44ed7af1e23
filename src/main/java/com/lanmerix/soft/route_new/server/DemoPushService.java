package com.lanmerix.soft.route_new.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 个推推送服务：SplashActivity 通过 PushManager.initialize 启动它。
 * The push connection's own service: it is started once and kept running (sticky); nothing binds
 * to it. Messages reach the app through DemoIntentService, not here.
 */
public class DemoPushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("DemoPushService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("DemoPushService", "onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
