/*
 * Drives the app's screens in Robolectric against the device that the Host and StandIns helpers
 * serve: Host.wifi or Host.noWifi sets the phone's network, and StandIns.setWifiDevice picks which
 * device answers, if any. setUp clears the static device and flag state and registers the test on
 * EventBus, so the state of each MessageEvent posted during a test lands in events. Tests open
 * screens with open, press views with tap or click, then check started intents, toasts, database
 * rows or the device held by DeviceManager, using Host.await wherever the result comes later.
 * started consumes Robolectric's queue of started intents, so each intent can be matched only once
 * in a test.
 */
package com.lanmerix.soft.route_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.db.MyDatabaseHelper;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.common.utils.wifi.DeviceInfo;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.common.utils.wifi.WifiDevice;
import com.lanmerix.soft.common.utils.wifi.WifiDeviceMeshgo;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginAddActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity2;
import com.lanmerix.soft.route_new.Login.LoginerAuto;
import com.lanmerix.soft.route_new.about.AboutActivity;
import com.lanmerix.soft.route_new.adddevice.AddDeviceActivity;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.DeviceMac;
import com.lanmerix.soft.route_new.commonapp.LoadtDeviceInfo;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.web.WebActivity;
import com.lanmerix.soft.route_new.wifiSetting.view.WifiSettingActivity;
import com.lanmerix.soft.route_new.wizard.FirstRouterController;
import com.lanmerix.soft.route_new.wizard.MeshOneController;
import com.lanmerix.soft.route_new.wizard.MeshThreeController;
import com.lanmerix.soft.route_new.wizard.SecondRouterController;
import com.lanmerix.soft.route_new.wizard.SelectProductController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.Host;
import standin.StandIns;

/**
 * The local device jobs L1-L7 (bind a router, mesh admin login, mesh help, setup wizard, Wi-Fi
 * setup guide, add-device picker, device information) and the device loading of LoginerAuto, run
 * from their screens against the router/mesh device stand-in on the phone's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceJobsTest {
    /**
     * Passed as LoginAddActivity's "data" extra, and the uuid the bind test then looks up in
     * deviceList.
     */
    private static final String ROUTER = "LMX-R1-803F5D000011";
    /**
     * Handed to StandIns.setWifiDevice in the mesh tests to pick the device that answers.
     */
    private static final String MESH = "LMX-M1-803F5D000021";

    private Application app;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        Host.standIns();
        app = RuntimeEnvironment.getApplication();
        // The app keeps these in statics, which outlive one test.
        DeviceManager dm = DeviceManager.getInstance(app);
        // Clears the held router, the held mesh device and their flags, so a test that checks a
        // loaded device cannot pass on one left by an earlier test.
        dm.setNewDevice((WifiDevice) null);
        dm.setNewDevice(false);
        dm.setNewDeviceMeshgo(null);
        dm.setbSuccessful(false);
        dm.setbSuccessfulMeshgo(false);
        // These statics are set back to -1 and 0, the values each test starts from.
        ActivityUtil.jumpToSwitch = -1;
        NetworkConnectChangedReceiver.request_type = 0;
        // Written to Robolectric's secure settings, so app code that reads LOCATION_MODE finds
        // location on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // EventBus.getDefault() is one instance for the whole process, so each registration here
        // is undone in tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, a finished test instance would stay subscribed and keep receiving events
        // posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus calls this on whatever thread posts the event.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getState());
    }

    // ---- issue 7: LoginerAuto loads the device on the Wi-Fi ----

    @Test
    public void loginerAutoRouterModeHoldsTheRouter() {
        Host.wifi("Lanmerix-R1");
        // Mode 1 loads the router; the call blocks until LoginerAuto reports success or failure.
        assertTrue(autoLogin(1));
        Device d = StandIns.device();
        WifiDevice held = DeviceManager.getInstance(app).getNewDevice();
        // The held router must carry the SSID, LAN MAC and key of the device StandIns.device()
        // describes.
        assertEquals(d.ssid, held.getSsid());
        assertEquals(d.macLan, held.getMac_lan());
        assertEquals(d.key, held.getKey());
    }

    @Test
    public void loginerAutoMeshModeHoldsTheMeshDevice() {
        StandIns.setWifiDevice(MESH);
        Host.wifi("Meshgo-M1");
        assertTrue(autoLogin(2));
        Device d = StandIns.device();
        WifiDeviceMeshgo held = DeviceManager.getInstance(app).getNewDeviceMeshgo();
        assertEquals(d.ssid, held.getSsid());
        assertEquals(d.macLan, held.getMac());
        // wifi_ip is a public field and is read directly; the mesh device is expected at the
        // loopback address, with its HTTP URL taken from the device's scheme.
        assertEquals("127.0.0.1", held.wifi_ip);
        assertEquals(d.scheme, held.getHttpUrl());
        // Loading a mesh device also sets the new-device flag that setUp cleared.
        assertTrue(DeviceManager.getInstance(app).isNewDevice());
    }

    // ---- L1 bind a router ----

    @Test
    public void bindRouterSavesTheRowAndReloadsTheList() {
        Host.wifi("Lanmerix-R1");
        // The router is loaded first, and its success is asserted, so a failed load is not
        // reported as a failed bind.
        assertTrue(autoLogin(1));
        Activity a = open(LoginAddActivity.class, new Intent(app, LoginAddActivity.class).putExtra("data", ROUTER));
        // The account field must be prefilled with the current Wi-Fi name.
        assertEquals("Lanmerix-R1", text(a, R.id.phone_et));
        ((EditText) a.findViewById(R.id.pwd_et)).setText("admin123");
        // round_text acts as the submit button on each login screen these tests use.
        tap(a.findViewById(R.id.round_text));

        assertNotNull(awaitStarted(MainActivity.class));
        // A RELOAD event shows that the device list was told to reload.
        assertTrue(events.contains(MessageEvent.RELOAD));
        // The row is found by uuid ROUTER; columns 0 to 3 must hold the SSID, LAN MAC, provision
        // key and provision seed.
        Cursor c = MyDatabaseHelper.getInstance(app, User.class)
                .getCursor("select deviceName, Mac_lan, mkey, seed from deviceList where uuid=?", new String[]{ROUTER});
        assertTrue(c.moveToFirst());
        Device d = StandIns.device();
        assertEquals(d.ssid, c.getString(0));
        assertEquals(d.macLan, c.getString(1));
        assertEquals(d.provisionKey, c.getString(2));
        assertEquals(d.provisionSeed, c.getString(3));
        c.close();
    }

    // ---- L2 mesh admin login ----

    @Test
    public void meshLoginOpensTheDevicePageAndRemembersThePassword() {
        StandIns.setWifiDevice(MESH);
        Host.wifi("Meshgo-M1");
        Activity a = open(LoginMeshgoActivity.class, null);
        ((EditText) a.findViewById(R.id.pwd_et)).setText("mesh123");
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        tap(a.findViewById(R.id.round_text));

        Intent web = awaitStarted(WebActivity.class);
        assertNotNull(web);
        // The device page URL is built from the mesh device's loopback address plus /home.html.
        assertEquals("http://127.0.0.1/home.html", web.getStringExtra("url"));
        assertEquals(app.getString(R.string.system_set), web.getStringExtra("title"));

        // A fresh activity must fill in the stored password and the checked box by itself.
        Activity again = open(LoginMeshgoActivity.class, null);
        assertEquals("mesh123", text(again, R.id.pwd_et));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void wrongAdminPasswordFailsTheMeshLogin() {
        StandIns.setWifiDevice(MESH);
        Host.wifi("Meshgo-M1");
        Activity a = open(LoginMeshgoActivity.class, null);
        ((EditText) a.findViewById(R.id.pwd_et)).setText("wrong");
        tap(a.findViewById(R.id.round_text));

        // Polls until the latest toast reads login_fail.
        assertTrue(Host.await(() -> app.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast())));
        // Any WebActivity intent would still be in the queue, so null here means the page was
        // never opened.
        assertNull(started(WebActivity.class));
    }

    @Test
    public void meshLoginWithNoDeviceFoundClosesTheLoadingDialog() {
        // With no device set, nothing answers the login.
        StandIns.setWifiDevice(null);
        Host.wifi("Meshgo-M1");
        Activity a = open(LoginMeshgoActivity.class, null);
        ((EditText) a.findViewById(R.id.pwd_et)).setText("mesh123");
        tap(a.findViewById(R.id.round_text));

        assertTrue(Host.await(() -> app.getString(R.string.no_wifi_connection).equals(ShadowToast.getTextOfLatestToast())));
        // The loading dialog shown for the login must have been dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void meshLoginWithWifiOffDoesNotWaitOnTheMainThread() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off before the screen opens, so the screen is created with no network.
        wifi.setWifiEnabled(false);
        // A wait for Wi-Fi on the main thread would never end: Wi-Fi comes back on after a while
        // so that it ends, and the test fails instead of hanging.
        boolean[] waited = {false};
        // If creating the screen blocks, after 3000 ms this thread marks waited and turns Wi-Fi
        // on, which lets open return and makes the assert below fail; if open returns first, the
        // interrupt ends the sleep and the thread returns without marking.
        Thread rescue = new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            waited[0] = true;
            wifi.setWifiEnabled(true);
        });
        // As a daemon the thread cannot keep the JVM alive if it is still sleeping when the tests
        // end.
        rescue.setDaemon(true);
        rescue.start();
        Activity a = open(LoginMeshgoActivity.class, null);
        rescue.interrupt();

        assertFalse(waited[0]);
        // With Wi-Fi off, the SSID field keeps showing the loading text.
        assertEquals(app.getString(R.string.loadDeviceIng), text(a, R.id.ssid_tv));
    }

    // ---- L3 mesh help ----

    @Test
    public void meshHelpOpensTheLocalSetupPage() {
        Activity a = open(LoginMeshgoActivity2.class, null);
        tap(a.findViewById(R.id.round_text));
        // The intent is read straight from the queue because an ACTION_VIEW intent has no
        // component, and started skips such intents.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The help page is opened in a browser as a fixed local setup address with locale=cn.
        assertEquals("http://ap.setup?locale=cn", browser.getDataString());
    }

    // ---- L4 setup wizard ----

    @Test
    public void meshWizardChecksTheDeviceAndOpensTheMeshLogin() {
        StandIns.setWifiDevice(MESH);
        Host.wifi("Meshgo-M1");
        Activity about = open(AboutActivity.class, null);
        RecyclerView list = about.findViewById(R.id.recycler_view);
        // The first row of the About list starts the setup wizard.
        tap(list.getChildAt(0));
        // Each screen is opened with the intent the previous one started, so it sees the same
        // extras.
        Activity select = open(SelectProductController.class, started(SelectProductController.class));
        tap(select.findViewById(R.id.btnMeshNet));
        Activity one = open(MeshOneController.class, started(MeshOneController.class));
        // Next is pressed twice on the same screen before MeshThreeController is started.
        tap(one.findViewById(R.id.buttonNext));
        tap(one.findViewById(R.id.buttonNext));
        Activity three = open(MeshThreeController.class, started(MeshThreeController.class));
        tap(three.findViewById(R.id.buttonNext));

        assertNotNull(awaitStarted(LoginMeshgoActivity.class));
        // The wizard's check must have loaded the mesh device, matched by its LAN MAC.
        assertEquals(StandIns.device().macLan, DeviceManager.getInstance(app).getNewDeviceMeshgo().getMac());
    }

    @Test
    public void routerWizardWithNoDeviceOpensWifiSetup() {
        StandIns.setWifiDevice(null);
        Host.wifi("Lanmerix-R1");
        Activity select = open(SelectProductController.class, null);
        tap(select.findViewById(R.id.btnRouter));
        Activity first = open(FirstRouterController.class, started(FirstRouterController.class));
        tap(first.findViewById(R.id.buttonNext));
        Activity second = open(SecondRouterController.class, started(SecondRouterController.class));
        tap(second.findViewById(R.id.buttonNext));
        // With no device found, Next on the second router step opens the Wi-Fi guide.
        Intent guide = awaitStarted(WifiSettingActivity.class);
        assertNotNull(guide);

        // back from the guide, still with no device: Next opens it again
        Robolectric.buildActivity(WifiSettingActivity.class, guide).setup().pause().stop().destroy();
        // The guide has been run through to destroy while the second step stayed alive; pressing
        // Next again with still no device must start the guide a second time.
        tap(second.findViewById(R.id.buttonNext));
        assertNotNull(awaitStarted(WifiSettingActivity.class));
    }

    // ---- L5 Wi-Fi setup guide ----

    @Test
    public void wifiSetupFollowsTheNetwork() {
        Host.noWifi();
        Activity a = open(WifiSettingActivity.class, null);
        // The row's network name reads no_connect while the phone has no Wi-Fi.
        View row = find(a.getWindow().getDecorView(), app.getString(R.string.no_connect));
        assertNotNull(row);
        assertEquals(R.mipmap.wifi_icon_error, netIcon(row));

        StandIns.setWifiDevice(MESH);
        Host.wifi("Meshgo-M1");
        // The broadcast a network change would send; the guide must refresh from it without being
        // reopened.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Polls until a row shows the new SSID with the linked icon.
        assertTrue(Host.await(() -> {
            View joined = find(a.getWindow().getDecorView(), "Meshgo-M1");
            return joined != null && netIcon(joined) == R.mipmap.wifi_linked;
        }));
    }

    /** The network icon beside a Wi-Fi step's network name. */
    private static int netIcon(View netName) {
        // The icon must share the name's parent; getCreatedFromResId gives the resource id the
        // drawable was loaded from, so it can be compared with R.mipmap ids.
        ImageView icon = ((View) netName.getParent()).findViewById(R.id.net_iv);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    // ---- L6 add-device picker ----

    @Test
    public void addDevicePickerOpensTheBindScreenForTheChosenDevice() {
        // The screen opens with one device name as data; the test then picks a different one from
        // the list.
        Activity a = open(AddDeviceActivity.class,
                new Intent(app, AddDeviceActivity.class).putExtra("data", "WLINKGW_803f5d000011"));
        View list = a.findViewById(R.id.fragmentSubDeviceList);
        View content = a.findViewById(R.id.fragmentSubDeviceContent);
        // Choosing a device in the list fragment must show its name in the content fragment.
        click(list, "WLINKGW_803f5d400040");
        assertEquals("WLINKGW_803f5d400040", ((TextView) content.findViewById(R.id.subDevice_tv)).getText().toString());
        click(content, "Gateway 0040");

        Intent bind = started(LoginAddActivity.class);
        assertNotNull(bind);
        // The bind screen receives the chosen device's name, not the one the picker was opened
        // with.
        assertEquals("WLINKGW_803f5d400040", bind.getStringExtra("data"));
    }

    // ---- L7 device information ----

    @Test
    public void deviceInformationReadsTheBaseInfo() {
        Host.wifi("Lanmerix-R1");
        Device d = StandIns.device();
        DeviceInfo[] info = {null};
        // LoadtDeviceInfo is given a bare, set-up Activity; with an empty onError, a failure shows
        // only as the await below returning false.
        new LoadtDeviceInfo(Robolectric.buildActivity(Activity.class).setup().get(), new DataCallBack<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo data) {
                info[0] = data;
            }

            @Override
            public void onError(String s) {
            }
        }).check();
        // DeviceMac reports through BaseApplication's device bean, which the test polls instead of
        // its callback.
        DeviceMac mac = new DeviceMac(app, new DataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String s) {
            }
        });
        mac.StartCheck();

        // Both reads were started before the wait, so they may finish in any order.
        assertTrue(Host.await(() -> info[0] != null && BaseApplication.getInstance().getDeviceBean() != null));
        assertEquals(d.macLan, info[0].getLan_mac());
        assertEquals(d.fwVersion, info[0].getFw_version());
        assertEquals(d.macLan, BaseApplication.getInstance().getDeviceBean().getLanMacAddr());

        // The same reader reads again.
        BaseApplication.getInstance().setDeviceBean(null);
        // Clearing the bean and calling StartCheck again on the same DeviceMac shows it can be run
        // more than once.
        mac.StartCheck();
        assertTrue(Host.await(() -> BaseApplication.getInstance().getDeviceBean() != null));
    }

    // ---- helpers ----

    /** LoginerAuto in a device mode (1 router, 2 mesh), as the start and the network changes run it. */
    private boolean autoLogin(int mode) {
        // Null means no answer yet, so the three states stay apart: waiting, success and failure.
        Boolean[] result = {null};
        LoginerAuto loginer = new LoginerAuto(app);
        loginer.setDeviceType(mode);
        loginer.login(new Login.LoginState() {
            @Override
            public void loginSuccess(long time) {
                result[0] = true;
            }

            @Override
            public void loginFail(String error) {
                result[0] = false;
            }
        });
        // The await result is ignored: on a timeout result[0] stays null and
        // Boolean.TRUE.equals(null) gives false, so a timeout counts as a failure.
        Host.await(() -> result[0] != null);
        return Boolean.TRUE.equals(result[0]);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible;
        // Host.settle then lets queued main-thread work run before the test looks at it.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        Host.settle(50);
        return a;
    }

    /** The next started activity of that class, or null; others started before it are skipped. */
    private Intent started(Class<?> cls) {
        Intent i;
        // Each call removes one intent from the queue, so skipped intents are lost; with a queue
        // of SelectProduct then MeshOne, started(MeshOne) drops SelectProduct.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private Intent awaitStarted(Class<?> cls) {
        Intent[] got = {null};
        // The match is kept in got from inside the condition, because the intent found has left
        // the queue and a second call would not return it again.
        Host.await(() -> (got[0] = started(cls)) != null);
        return got[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the row of a list whose title reads text. */
    private static void click(View root, String text) {
        View row = find(root, text);
        assertNotNull(text, row);
        // The text must lie inside a view with id item_rl; the climb stops at the first such
        // ancestor and taps that row.
        while (row.getId() != R.id.item_rl) {
            row = (View) row.getParent();
        }
        tap(row);
    }

    /** A tap; the main looper then runs, as ButterKnife's click guard needs before the next tap. */
    private static void tap(View v) {
        // performClick returns true only when a click listener ran, so tapping a view with no
        // handler fails the test.
        assertTrue(v.performClick());
        Host.settle(50);
    }

    /**
     * Depth-first search in child order; the first TextView whose whole text equals the given text
     * is returned, or null if none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
