/*
 * The main screen. It hosts four fragments (device, mall, support, my) in one container and
 * switches between them with show and hide transactions driven by the bottom navigation bar.
 * onCreate either finds the fragments by tag after a restore or creates and adds them. initData
 * registers for EventBus and registers a network broadcast receiver, and onDestroy undoes both. A
 * language-change event updates the resource locale, then relaunches the activity through
 * refreshSelf and onNewIntent. Key presses go first to the mall or support fragment when that tab
 * is active. Otherwise the back key sends the task to the background instead of finishing the
 * activity.
 */
package com.lanmerix.soft.route_new;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmerix.soft.common.BaseActivity;
import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.LogUtil;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.ToastUtil;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.lanmerix.soft.route_new.mall.MallFragment;
import com.lanmerix.soft.route_new.my.MydoFragment;
import com.lanmerix.soft.route_new.support.SupportFragment;
import com.lanmerix.soft.route_new.utils.ActivityUtil;

import io.socket.emitter.Emitter;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {
    String strLogTag = "MainActivity";
    @BindView(R.id.sp_Menu)
    Spinner sp_Menu;
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar bottomNavigationBar;
    @BindView(R.id.main_container)
    FrameLayout mainContainer;

    private MainFragment mainFragment;
    private MallFragment mallFragment;
    private SupportFragment supportFragment;
    private MydoFragment myFragment;
    FragmentManager fragmentManager;
    Resources resources;
    /**
     * Set by refreshSelf and read once in onNewIntent, which turns the next new intent into a full
     * relaunch.
     */
    boolean isRefreshSelf = false;

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);

        initBottomNavigation();
        setTitle(R.string.title_main_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When a language change has asked for a refresh, the activity finishes and starts a fresh
        // MainActivity, so all views are rebuilt under the new locale.
        if (isRefreshSelf) {
            finish();
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
        } else {
            super.onNewIntent(intent);
        }
        // Cleared in both branches, so only the first intent after refreshSelf causes a relaunch.
        isRefreshSelf = false;
    }

    @Override
    public void initData() {
        // Needed for onMessageEvent to receive language events; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Emitter.Listener listener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {

                LogUtil.e("收到参数", args.toString());
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        String service_code = null;
                        try {
                            service_code = (String) data.get("service_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String reversedMsg = data.toString();
                        ToastUtil.showLong(MainActivity.this, reversedMsg);
                    }
                });
            }
        };
        // Registers the network receiver and the home-key receiver; both are released in
        // onDestroy.
        init();
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        resources = getResources();
        fragmentManager = getSupportFragmentManager();
        // After a restore, the FragmentManager has already recreated the fragments, so they are
        // looked up by the tags used below; adding new ones would put duplicates in the container.
        if (saveInstanceState != null) {
            mainFragment = (MainFragment) fragmentManager.findFragmentByTag("mainFragment");
            mallFragment = (MallFragment) fragmentManager.findFragmentByTag("mallFragment");
            supportFragment = (SupportFragment) fragmentManager.findFragmentByTag("supportFragment");
            myFragment = (MydoFragment) fragmentManager.findFragmentByTag("myFragment");
        } else {
            mainFragment = new MainFragment();
            // Each fragment is added to the same container under a fixed tag; these tags must
            // match the lookups above.
            fragmentManager.beginTransaction().add(R.id.main_container, mainFragment, "mainFragment").commit();
            mallFragment = new MallFragment();
            fragmentManager.beginTransaction().add(R.id.main_container, mallFragment, "mallFragment").commit();
            supportFragment = new SupportFragment();
            fragmentManager.beginTransaction().add(R.id.main_container, supportFragment, "supportFragment").commit();
            myFragment = new MydoFragment();
            fragmentManager.beginTransaction().add(R.id.main_container, myFragment, "myFragment").commit();
        }
        // All four fragments share one container, so only the device tab is shown at start.
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        fragmentManager.beginTransaction().show(mainFragment).hide(mallFragment).hide(supportFragment).hide(myFragment).commitAllowingStateLoss();
        setTitle(R.string.menu_device);
    }

    private void reCreate() {
        mainFragment = new MainFragment();

        mallFragment = new MallFragment();

        supportFragment = new SupportFragment();

        myFragment = new MydoFragment();

        fragmentManager.beginTransaction().show(mainFragment).hide(mallFragment).hide(supportFragment).hide(myFragment).commitAllowingStateLoss();
        setTitle(R.string.menu_device);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    NetworkConnectChangedReceiver networkConnectChangedReceiver;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // init creates the receiver with the read flag off; the first touch on the activity
        // switches it on.
        networkConnectChangedReceiver.setReadReceive(true);

        return super.onTouchEvent(event);
    }


    private void initBottomNavigation() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // The order of the items sets the tab positions: 0 device, 1 mall, 2 support, 3 my.
        // onTabSelected relies on this order.
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.menu_device_select,
                        R.string.menu_device).setInactiveIconResource(R.mipmap.menu_device_unselect)
                        .setActiveColorResource(R.color.shallow_black))
                .addItem(new BottomNavigationItem(R.mipmap.menu_mall_select, R.string.menu_mall).setInactiveIconResource(R.mipmap.menu_mall_unselect)
                        .setActiveColorResource(R.color.shallow_black))
                .addItem(new BottomNavigationItem(R.mipmap.menu_support_select, R.string.menu_support).setInactiveIconResource(R.mipmap.menu_support_unselect)
                        .setActiveColorResource(R.color.shallow_black))
                .addItem(new BottomNavigationItem(R.mipmap.menu_me_select, R.string.menu_my).setInactiveIconResource(R.mipmap.menu_me_unselect)
                        .setActiveColorResource(R.color.shallow_black))
                .setFirstSelectedPosition(0)
                .initialise();
        bottomNavigationBar.setTabSelectedListener(this);

    }

    @Override
    public void onTabSelected(int position) {
        // Each branch shows one fragment and hides the other three, then adjusts the title, the
        // right button and the navigation bar.
        if (position == 0) {
            fragmentManager.beginTransaction().show(mainFragment).hide(mallFragment).hide(supportFragment).hide(myFragment).commitAllowingStateLoss();
            setRightVisibility(true);
            setTitle(R.string.menu_device);
            setNavigationShow(true);
            // fragmentListener decides which fragment sees key presses first; only the mall and
            // support tabs have one.
            fragmentListener = null;
        } else if (position == 1) {
            fragmentManager.beginTransaction().hide(mainFragment).show(mallFragment).hide(supportFragment).hide(myFragment).commitAllowingStateLoss();
            setRightVisibility(false);
            setTitle(R.string.menu_mall);
            setNavigationShow(false);
            fragmentListener = mallFragmentListener;
        } else if (position == 2) {
            fragmentManager.beginTransaction().hide(mainFragment).hide(mallFragment).show(supportFragment).hide(myFragment).commitAllowingStateLoss();
            setRightVisibility(false);
            setTitle(R.string.menu_support);
            setNavigationShow(false);
            fragmentListener = supportFragmentListener;
        } else if (position == 3) {
            fragmentManager.beginTransaction().hide(mainFragment).hide(mallFragment).hide(supportFragment).show(myFragment).commitAllowingStateLoss();
            setRightVisibility(false);
            setTitle(R.string.menu_my);
            setNavigationShow(true);
            fragmentListener = null;
        }
    }


    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {


    }

    @Override
    protected void onDestroy() {
        LogUtil.e(getLocalClassName(), "onDestroy");
        //注销绑定订阅者
        EventBus.getDefault().unregister(this);
        //用完要在Mainactivity释放广播：
        unregisterReceiver(networkConnectChangedReceiver);
        unregisterHomeKeyReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets shared static state: the receiver goes back to request_all and
        // ActivityUtil.jumpToSwitch goes back to -1.
        NetworkConnectChangedReceiver.request_type = NetworkConnectChangedReceiver.request_all;
        //一些返回后的一些初始化设置在此处理
        ActivityUtil.jumpToSwitch = -1;
    }


    private void init() {
        networkConnectChangedReceiver = new NetworkConnectChangedReceiver("MainActivity");
        networkConnectChangedReceiver.setReadReceive(false);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for Wi-Fi state, network state and connectivity changes through one receiver.
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkConnectChangedReceiver, intentFilter);
        registerHomeKeyReceiver(this);
    }

    /**
     * Runs on the main thread because it changes resources and starts activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onMessageEvent(MessageEvent event) {
        //判断接收的 数据  做相对应的操作
        if (event.getState() == MessageEvent.CHANGEAPPLANGUAGE) {
            changeAppLanguage();
        }
    }

    /**
     * Requires API 17 because of Configuration.setLocale.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void changeAppLanguage() {
        // 本地语言设置
        String appLang = Prefs.with(this).getString("param_appLang", "en");
        Locale myLocale = new Locale(appLang);
        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Two codes are mapped to built-in locales: "cn" gives simplified Chinese and "tw" gives
        // traditional Chinese. Any other code becomes new Locale(code), so "fr" gives
        // Locale("fr").
        if (appLang.compareTo("cn") == 0) {
            conf.setLocale(Locale.SIMPLIFIED_CHINESE);
            myLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (appLang.compareTo("tw") == 0) {
            conf.setLocale(Locale.TRADITIONAL_CHINESE);
            myLocale = Locale.TRADITIONAL_CHINESE;
        } else {
            conf.setLocale(new Locale(appLang));
            myLocale = new Locale(appLang);
        }
        // Updates the resources in place; the views already on screen keep their old text until
        // refreshSelf rebuilds the activity.
        res.updateConfiguration(conf, dm);
        refreshSelf();
    }

    public void refreshSelf() {
        // The flag is set before startActivity so that onNewIntent, if this launch reaches it,
        // performs the relaunch.
        isRefreshSelf = true;

        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
        refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        overridePendingTransition(0, 0);

    }

    private void restartAct() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Whatever exit animation is passed in, 0 is always used.
        super.overridePendingTransition(enterAnim, 0);
    }

    private FragmentListener fragmentListener = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The active tab's listener gets the key first, and a true result consumes it. For
        // example, on tab 1 a back press goes to mallFragment.onKeyDown, and only a false result
        // falls through to the check below.
        if (fragmentListener != null) {
            if (fragmentListener.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of finishing, so the main screen
            // stays alive.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Implemented by the tab listeners; return true when the key was handled.
     */
    public interface FragmentListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    private FragmentListener mallFragmentListener = new FragmentListener() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Reads the mallFragment field at call time, so it uses the instance found by tag
            // after a restore.
            return mallFragment.onKeyDown(keyCode, event);
        }
    };
    private FragmentListener supportFragmentListener = new FragmentListener() {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Like the mall listener, it reads supportFragment at call time.
            return supportFragment.onKeyDown(keyCode, event);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        // Every permission result goes to mainFragment only, whatever the request code, and super
        // is not called.
        mainFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
