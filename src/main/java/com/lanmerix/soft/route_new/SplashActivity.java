/*
 * Startup screen that asks for fine-location permission and then, whether it was granted, denied
 * or refused for good, goes through the same startup path in initData1. That path starts an
 * automatic login, registers a receiver for Wi-Fi and connectivity broadcasts, and subscribes this
 * activity to EventBus. Login results and link-state events all end in jumpToMain. jumpToMain
 * applies the saved app language, calls setReadReceive(false) on the receiver, starts MainActivity
 * and finishes this screen. The handler and runnable carry a queued jump, and onDestroy removes it
 * along with the receiver and the EventBus subscription.
 */
package com.lanmerix.soft.route_new;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Spinner;

import butterknife.BindView;

import com.igexin.sdk.PushManager;
import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.JumpUtils;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.server.DemoIntentService;
import com.lanmerix.soft.route_new.server.DemoPushService;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.utils.AuthUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.alexbykov.nopermission.PermissionHelper;

public class SplashActivity extends BaseActivity {

    //声明handler
    Handler handler = new Handler();
    String strLogTag = "SplashActivity";
    PermissionHelper permissionHelper;
    // 定义要延时执行的任务对象
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            jumpToMain();
            handler.removeCallbacks(runnable);
        }
    };

    private void jumpToMain() {
        // The locale is changed before MainActivity starts, so the new activity reads resources in
        // the chosen language.
        changeAppLanguage();
        networkConnectChangedReceiver.setReadReceive(false);
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @BindView(R.id.sp_Menu)
    Spinner sp_Menu;

    NetworkConnectChangedReceiver networkConnectChangedReceiver;

    LoginerAuto login;

    @Override
    public int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        // The push SDK is set up with the application context rather than this activity, which
        // finishes soon after.
        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void initData() {
        getWifiSSid();
    }


    /**
     * Runs once for each permission callback that fires, and all three callbacks lead here, so
     * startup continues even without location access.
     */
    private void initData1() {
        loginerAuto();
        String str=AuthUtils.HMAC_MD5("20180807163715+0800WLINK_A0001YOUR_APP_SECRETYOUR_DEVICE_UUIDYOUR_DEVICE_KEY","YOUR_DEVICE_KEY");
        LogUtil.e("加密后",str);
        init();
        EventBus.getDefault().register(this);
    }

    private void getWifiSSid() {

        permissionHelper = new PermissionHelper(this);
        // The three callbacks are method references on this activity; the library drives the
        // request through onRequestPermissionsResult below.
        permissionHelper.check(Manifest.permission.ACCESS_FINE_LOCATION)
                .onSuccess(this::onSuccess)
                .onDenied(this::onDenied)
                .onNeverAskAgain(this::onNeverAskAgain)
                .run();
    }

    private void onSuccess() {
        LogUtil.i(strLogTag,"WIFISSID="+"WIFISSID");
        initData1();
    }

    private void onDenied() {
        LogUtil.i(strLogTag, "权限被拒绝，9.0系统无法获取SSID");
        ToastUtil.showLong(this, R.string.permissionHelper_Denied);
        initData1();
    }

    private void onNeverAskAgain() {
        LogUtil.i(strLogTag, "权限被拒绝，9.0系统无法获取SSID,下次不会在询问了");
        ToastUtil.showLong(this, R.string.permissionHelper_NeverAskAgain);
        initData1();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any exception from the helper, including a null helper, is printed and swallowed so the
        // permission result cannot crash the splash screen.
        try {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isLoginerAuto = false;

    private void loginerAuto() {
        // The flag lets only the first call create a LoginerAuto and start a login; later calls
        // return at once.
        if (isLoginerAuto) return;
        isLoginerAuto = true;
        login = new LoginerAuto(this);
        // Uses the same static value that onResume writes into request_type.
        login.setDeviceType(NetworkConnectChangedReceiver.request_all);
        login.login(new Login.LoginState() {
            @Override
            public void loginSuccess(long actualUsedTimes) {
                // Both branches reach jumpToMain. A login reported as 1200 is posted with zero
                // delay and runs after the current callback returns, while 3500 jumps at once.
                if (actualUsedTimes < 3000) {
                    handler.postDelayed(runnable, 0);
                } else {
                    jumpToMain();
                }

            }

            @Override
            public void loginFail(String msg) {
                // A failed login still leads to MainActivity, because setWifi only calls
                // jumpToMain.
                setWifi();
            }
        });
    }

    private void toLogin() {
        new JumpUtils(this).startActivity(LoginEmailActivity.class);
        finish();
    }

    private void setWifi() {
        jumpToMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both statics are shared with other classes and are reset on every resume, including the
        // first one after creation.
        ActivityUtil.jumpToSwitch = -1;
        NetworkConnectChangedReceiver.request_type = NetworkConnectChangedReceiver.request_all;
    }

    @Override
    protected void onDestroy() {
        login = null;
        // The receiver exists only once init() has run, so it is unregistered only if it was
        // registered.
        if (networkConnectChangedReceiver != null) unregisterReceiver(networkConnectChangedReceiver);
        EventBus.getDefault().unregister(this);
        if (runnable != null) handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the activity can be started from here.
     * Success and relink go straight to the main screen, and unlink and link failure go through
     * setWifi.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        //判断哪一个事件
        if (event.getState() == MessageEvent.LINKED_NEW_SUCCESS) {
            jumpToMain();
        } else if (event.getState() == MessageEvent.UNLINKED) {
            setWifi();
        } else if (event.getState() == MessageEvent.RELINKED) {
            jumpToMain();
        } else if (event.getState() == MessageEvent.LINK_NEW_FAIL) {
            setWifi();
        }
    }

    private void init() {
        //网络监控广播
        networkConnectChangedReceiver = new NetworkConnectChangedReceiver(strLogTag);
        // The flag is set to false on creation and again in jumpToMain before leaving.
        networkConnectChangedReceiver.setReadReceive(false);
        //注册
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Connectivity changes are matched by their action string rather than a constant.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkConnectChangedReceiver, filter);
    }

    public void changeAppLanguage() {
        // With no saved value the current configuration is left alone. "cn" and "tw" map to
        // simplified and traditional Chinese, and any other code such as "en" becomes new
        // Locale("en").
        String appLang = Prefs.with(this).getString("param_appLang", "");
        if (TextUtils.isEmpty(appLang)) {
            return;
        }
        Locale appLocale = new Locale(appLang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // setLocale needs API 17, so on older devices the saved language has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (appLang.compareTo("cn") == 0) {
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (appLang.compareTo("tw") == 0) {
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);
            } else {
                configuration.setLocale(appLocale);
            }
            resources.updateConfiguration(configuration, displayMetrics);

        }
    }
}
