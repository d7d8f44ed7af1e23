/*
 * Runs the device tab as a user does. openDeviceTab builds SplashActivity, takes the MainActivity
 * intent it launches and builds that. Tests seed the deviceList table with store and change device
 * state through StandIns, then find rows by walking visible views to tap, swipe or pull them. They
 * check launched intents, table values, cloud-stored values and the JavaScript callbacks the
 * settings bridge evaluates. Controllers collected in opened are destroyed in tearDown along with
 * MainFragment's refresh threads. nextStarted takes one launch at a time, so each call expects the
 * next one.
 */
package com.lanmerix.soft.route_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmerix.soft.common.utils.db.MyDatabaseHelper;
import com.lanmerix.soft.common.utils.db.User;
import com.lanmerix.soft.route_new.Login.LoginAddActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity2;
import com.lanmerix.soft.route_new.check.DBRegisterDevice;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.check.GetDeviceToken;
import com.lanmerix.soft.route_new.utils.CookieUtil;
import com.lanmerix.soft.route_new.utils.MyCaptureActivity;
import com.lanmerix.soft.route_new.utils.Uuid;
import com.lanmerix.soft.route_new.web.WebActivity;
import com.lanmerix.soft.route_new.web.WebJs;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.Host;
import standin.StandIns;

/**
 * Jobs D1-D10 of the device tab, run as a user runs them: the app starts at SplashActivity
 * (auto-login against the stand-ins), opens MainActivity on the device tab, and each test taps
 * what the user taps there. The stand-ins describe a router "Lanmerix-R1" on the phone's Wi-Fi,
 * a mesh "Meshgo-M1" and an offline router "Office-R1".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class DeviceTabJobsTest {
    /**
     * Device uuids passed to StandIns.device. Their rows appear under the device names the tests
     * look up.
     */
    static final String R1 = "LMX-R1-803F5D000011";
    static final String M1 = "LMX-M1-803F5D000021";
    static final String OFFICE = "LMX-R1-803F5D000031";

    /**
     * The Robolectric application, used for resources, permissions, the clipboard, the database
     * and the started-activity queue.
     */
    Application app;
    /**
     * The controller of the last MainActivity opened; tests use it to pause and resume or destroy
     * the tab.
     */
    ActivityController<MainActivity> mainController;
    /**
     * Every controller this test built, so tearDown can destroy those still alive.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.standIns();
        Host.wifi("Lanmerix-R1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new process: the app's process-wide state starts afresh.
        DBRegisterDevice.saveCloudDeviceList = true;
        CookieUtil.instance = null;
        WebActivity.deviceToken = "";
    }

    @After
    public void tearDown() {
        // The process ends with the test: its screens go, and with them their EventBus and
        // receiver registrations and the tab's endless refresh thread (a new one each time
        // MainFragment's view is made), which would otherwise reload a later test's list.
        for (ActivityController<?> c : opened) {
            // Controllers a test already destroyed itself are skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        for (Thread t : refreshThreads()) {
            t.interrupt();
        }
    }

    /** The live threads running MainFragment's code: its list refresh. */
    static List<Thread> refreshThreads() {
        // Takes a snapshot of all live threads. Any thread with a frame from a MainFragment nested
        // or anonymous class ("MainFragment$…") anywhere on its stack counts.
        List<Thread> out = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith(MainFragment.class.getName() + "$")) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }

    // ---- D1 device list ----

    @Test
    public void d1_listShowsStoredDevicesWithOnlineStateAndThisWifi_pullReloads() {
        // Stored offline device first, so the order checked at 884 comes from the app's sorting
        // rather than insertion alone.
        store(OFFICE, "");
        store(R1, "");
        store(M1, "");
        MainActivity main = openDeviceTab();

        View office = awaitRow(main, "Office-R1");
        // An offline row shows the offline mark and hides its share control; an online row shows
        // share.
        assertTrue(shown(office, R.id.isOffLine));
        assertFalse(shown(office, R.id.tv_share));
        assertTrue(shown(row(main, "Meshgo-M1"), R.id.tv_share));
        // Online devices first, then offline ones, then the device on this Wi-Fi, which is in the
        // list: its row says it is bound to the cloud.
        List<String> shown = texts(list(main));
        assertTrue(shown.indexOf("Meshgo-M1") < shown.indexOf("Office-R1"));
        assertTrue(shown.indexOf(app.getString(R.string.cloud_binded)) > shown.indexOf("Office-R1"));

        StandIns.device(OFFICE).online = true;
        // After the device comes online, a pull reloads the list: the share control appears and
        // the offline mark goes.
        pull(list(main));
        assertTrue(Host.await(() -> shown(row(main, "Office-R1"), R.id.tv_share)));
        assertFalse(shown(row(main, "Office-R1"), R.id.isOffLine));
    }

    @Test
    public void d1_listRefreshStopsWhenTheTabGoes() {
        // Threads already running are excluded, so tab holds only those started by this tab.
        // Destroying MainActivity must end every one of them.
        List<Thread> before = refreshThreads();
        awaitLoaded(openDeviceTab());
        List<Thread> tab = refreshThreads();
        tab.removeAll(before);
        assertFalse(tab.isEmpty());
        mainController.pause().stop().destroy();
        assertTrue(Host.await(() -> tab.stream().noneMatch(Thread::isAlive)));
    }

    // ---- D1 empty state, D10 Wi-Fi link ----

    @Test
    public void d10_noDeviceShowsEmptyPanelWhoseLinkOpensWifiSettings() {
        // With no device on the Wi-Fi and none stored, the empty panel shows and the list is gone.
        StandIns.setWifiDevice(null);
        MainActivity main = openDeviceTab();
        View panel = main.findViewById(R.id.nodeviceNote_rl);
        assertTrue(Host.await(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, main.findViewById(R.id.deviceList_ll).getVisibility());

        main.findViewById(R.id.link_tv).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // The link opens Wi-Fi settings and sets the receiver's static request_type to 1.
        assertEquals(1, NetworkConnectChangedReceiver.request_type);
    }

    // ---- D2 cloud copy ----

    @Test
    public void d2_listIsCopiedToTheCloudAndRestoredIntoAnEmptyTable() {
        store(R1, "admin123");
        store(M1, "");
        openDeviceTab();
        assertTrue(Host.await(() -> {
            // The copy stored in the cloud under "deviceList" must include both uuids and the
            // stored password.
            String copy = StandIns.cloud().storedValue("deviceList");
            return copy != null && copy.contains(R1) && copy.contains(M1) && copy.contains("admin123");
        }));
        mainController.pause().stop().destroy();
        opened.remove(mainController);

        // The phone loses its database; the next start finds the table empty and restores it.
        app.deleteDatabase("common.db");
        MainActivity main = openDeviceTab();
        awaitRow(main, "Lanmerix-R1");
        awaitRow(main, "Meshgo-M1");
        assertEquals("admin123", dbValue(R1, "password"));
        assertEquals(StandIns.device(M1).provisionKey, dbValue(M1, "mkey"));
    }

    // ---- D3 open a cloud device ----

    @Test
    public void d3_tapOnlineDeviceOpensItsCloudPageWithTheAccessToken() {
        store(R1, "");
        store(M1, "mesh123");
        MainActivity main = openDeviceTab();
        // The mesh row has a stored password, and tapping it opens its cloud page directly.
        tap(awaitRow(main, "Meshgo-M1"));

        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertEquals("http://ui.cloud.example:9088/meshgo/status?locale=en-us", url);
        assertEquals("Meshgo-M1", web.getStringExtra("title"));

        // Building WebActivity sets the cookie. The token it carries is the one the cloud issued
        // to this phone's uuid for M1.
        Robolectric.buildActivity(WebActivity.class, web).setup();
        String token = StandIns.cloud().client(Uuid.getUUid(app)).deviceTokens.get(M1);
        assertNotNull(token);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("x-access-token=" + token));
    }

    @Test
    public void d3_emptyOrWrongPasswordIsAskedAgainAndTheRightOneIsStored() {
        store(R1, "");
        store(M1, "");
        MainActivity main = openDeviceTab();
        // The router row has an empty password, so a tap asks for one first.
        tap(awaitRow(main, "Lanmerix-R1"));
        // The row has no password: the user is asked for one.
        answerPassword("wrong");
        // The device refuses it: the user is asked again.
        assertTrue(Host.await(() -> app.getString(R.string.input_new_pwd).equals(ShadowToast.getTextOfLatestToast())));
        answerPassword("admin123");

        Intent web = nextStarted();
        assertEquals("http://ui.cloud.example:9088/status?locale=en-us", web.getStringExtra("url"));
        assertEquals("Lanmerix-R1", web.getStringExtra("title"));
        // The password the device accepted is written back to the row.
        assertEquals("admin123", dbValue(R1, "password"));
    }

    @Test
    public void d3_deviceTokenForADeviceNotInTheListIsAnError() {
        store(R1, "");
        MainActivity main = openDeviceTab();
        awaitRow(main, "Lanmerix-R1");
        String[] error = new String[1];
        // M1 was never stored. The test reads error[0] right after check(), so the error, "404",
        // must arrive before check() returns.
        new GetDeviceToken(app, M1, new DataCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        }).check();
        assertEquals("404", error[0]);
    }

    // ---- D4 device settings bridge ----

    @Test
    public void d4_pageGetsSetsAndCallsThroughTheBridge() throws Exception {
        store(R1, "admin123");
        store(M1, "");
        Activity page = openRouterPage();
        WebView webview = page.findViewById(R.id.webview);
        // Gets the object the page registered under the name "WebJs".
        WebJs bridge = (WebJs) shadowOf(webview).getJavascriptInterface("WebJs");

        // Each bridge call takes JSON naming a callback. Its answer is evaluated on the page as
        // callback('<Base64 JSON>'), which awaitCallback decodes.
        bridge.getWlanSetting("{\"callback\":\"onWlan\"}");
        JSONObject wlan = new JSONObject(awaitCallback(webview, "onWlan"));
        assertEquals("Lanmerix-R1-5G", wlan.getJSONObject("result").getJSONObject("wlanSetting")
                .getJSONObject("wlan5gSetting").getString("ssid"));

        bridge.setLedSetting("{\"callback\":\"onLed\",\"req\":{\"enable\":0}}");
        assertEquals(0, new JSONObject(awaitCallback(webview, "onLed")).getInt("resCode"));
        // The LED change reaches the device: its ledSetting.enable attribute is now 0.
        assertEquals(0, StandIns.device(R1).attributes.getAsJsonObject("ledSetting").get("enable").getAsInt());

        bridge.checkUpgrade("{\"callback\":\"onUpgrade\"}");
        assertEquals("1.2.7", new JSONObject(awaitCallback(webview, "onUpgrade"))
                .getJSONObject("result").getString("currentVersion"));
    }

    @Test
    public void d4_passwordChangeStaysOutOfTheLog_failedRebootLeavesThePageOpen() throws Exception {
        store(R1, "admin123");
        Activity page = openRouterPage();
        WebView webview = page.findViewById(R.id.webview);
        WebJs bridge = (WebJs) shadowOf(webview).getJavascriptInterface("WebJs");

        bridge.changePassword("{\"callback\":\"onPwd\",\"req\":{\"oldPassword\":\"admin123\",\"newPassword\":\"n3wSecret\"}}");
        assertEquals(0, new JSONObject(awaitCallback(webview, "onPwd")).getInt("resCode"));
        assertEquals("n3wSecret", StandIns.device(R1).password);
        // No log line may contain the new password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("n3wSecret"));
        }

        StandIns.device(R1).online = false;
        // With the device offline, the reboot fails with a toast containing "reboot-503". Once
        // back online, a status call still answers and the page stays open.
        bridge.reboot("{\"callback\":\"onReboot\",\"req\":{}}");
        assertTrue(Host.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("reboot-503")));
        StandIns.device(R1).online = true;
        bridge.getStatus("{\"callback\":\"onStatus\",\"req\":{}}");
        awaitCallback(webview, "onStatus");
        assertFalse(page.isFinishing());
    }

    @Test
    public void d4_pageAskingAfterTheSessionRanOutIsClosed() {
        store(R1, "admin123");
        Activity page = openRouterPage();
        WebJs bridge = (WebJs) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("WebJs");
        // A session time in the past makes the next bridge call close the page at once, without
        // waiting.
        BaseApplication.getInstance().getSessionKeyBean().setSession_time("20000101000000+0000");

        bridge.getWlanSetting("{\"callback\":\"onWlan\"}");
        assertTrue(page.isFinishing());
    }

    // ---- D5 import a shared device ----

    @Test
    public void d5_pastedShareLinkImportsTheDevice_otherLinksAreIgnored() throws Exception {
        store(R1, "");
        MainActivity main = openDeviceTab();
        awaitRow(main, "Lanmerix-R1");

        copy("https://cloud.router.example:8088/help");
        // The clipboard is read when the tab resumes. A link that is not a share link brings no
        // load dialog within 100 ms.
        mainController.pause().resume();
        Host.settle(100);
        assertFalse(loadDialogShown());

        copy(shareLinkOf(M1));
        mainController.pause().resume();
        // A share link brings up the load dialog. Confirming it adds the device with its seed and
        // clears the clipboard to "".
        assertTrue(Host.await(this::loadDialogShown));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        awaitRow(main, "Meshgo-M1");
        assertEquals(StandIns.device(M1).provisionSeed, dbValue(M1, "seed"));
        assertEquals("", clipboard());
    }

    // ---- D6 share a device ----

    @Test
    public void d6_shareShowsTheLinkAsQrCodeAndSendsIt() throws Exception {
        store(R1, "");
        store(M1, "");
        MainActivity main = openDeviceTab();
        awaitRow(main, "Meshgo-M1").findViewById(R.id.tv_share).performClick();
        // Sharing asks for WRITE_EXTERNAL_STORAGE with request code 2; grant answers it as
        // allowed.
        grant(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);

        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.ShareDevice) + "Meshgo-M1")));
        // The QR image is decoded back into text, which must be a shared link.
        ImageView qr = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class);
        String link = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(link.startsWith("https://cloud.router.example:7443/v1/shared/"));
        // The cloud keeps the shared list under the key "<this phone's uuid>&<device LAN mac>",
        // and that list includes the uuid and provision key.
        String shared = StandIns.cloud().storedValue(Uuid.getUUid(app) + "&" + StandIns.device(M1).macLan);
        assertTrue(shared.contains(M1) && shared.contains(StandIns.device(M1).provisionKey));

        // Tapping the QR opens a chooser around a send intent with a stream attached, followed by
        // the ShareDevicePeriod toast.
        qr.performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(Host.await(() -> app.getString(R.string.ShareDevicePeriod).equals(ShadowToast.getTextOfLatestToast())));
    }

    // ---- D7 delete a device ----

    @Test
    public void d7_swipeAndDeleteRemovesTheDeviceHereAndFromTheCloudCopy() {
        store(R1, "");
        store(OFFICE, "");
        MainActivity main = openDeviceTab();
        View office = awaitRow(main, "Office-R1");
        swipeLeft(office);
        // A left swipe scrolls the row to reveal its delete control, so scrollX becomes positive.
        assertTrue(office.getScrollX() > 0);
        office.findViewById(R.id.tv_delete).performClick();
        // Deleting removes the row and its table entry, and the cloud copy is rewritten without
        // OFFICE.
        assertTrue(Host.await(() -> row(main, "Office-R1") == null));
        assertEquals(null, dbValue(OFFICE, "uuid"));
        assertTrue(Host.await(() -> {
            String copy = StandIns.cloud().storedValue("deviceList");
            return copy != null && copy.contains(R1) && !copy.contains(OFFICE);
        }));
    }

    // ---- D8 scan ----

    @Test
    public void d8_addButtonScansAShareCodeAndImportsIt() {
        MainActivity main = openDeviceTab();
        awaitLoaded(main);
        // The add button asks for CAMERA with request code 1, then opens the scanner for a result.
        main.tvRight.performClick();
        grant(main, Manifest.permission.CAMERA, 1);

        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity.scanned(shareLinkOf(M1));
        // The scanner finishes at once. Its result is handed back to MainActivity through
        // receiveResult, which leads to the same load dialog as a pasted link.
        Activity scanner = Robolectric.buildActivity(MyCaptureActivity.class, scan.intent).setup().get();
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(Host.await(this::loadDialogShown));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRow(main, "Meshgo-M1");
        assertEquals(StandIns.device(M1).provisionKey, dbValue(M1, "mkey"));
    }

    // ---- D9 the device on this Wi-Fi ----

    @Test
    public void d9_routerInFirstSetupOpensTheSetupPage() {
        // With userInit set to "10", tapping the local row opens the setup page under the webTitle
        // title.
        StandIns.device().userInit = "10";
        MainActivity main = openDeviceTab();
        tap(awaitLocalRow(main, "Lanmerix-R1"));
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://ap.setup/sysinit.shtml", web.getStringExtra("url"));
        assertEquals(app.getString(R.string.webTitle), web.getStringExtra("title"));
    }

    @Test
    public void d9_setUpRouterNotInTheListOpensTheBindScreen() {
        // Nothing is stored, so the local row says cloud_unbind and its tap opens LoginAddActivity
        // with data "newDevice".
        MainActivity main = openDeviceTab();
        View local = awaitLocalRow(main, "Lanmerix-R1");
        assertTrue(texts(local).contains(app.getString(R.string.cloud_unbind)));
        tap(local);
        Intent bind = nextStarted();
        assertEquals(LoginAddActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("newDevice", bind.getStringExtra("data"));
    }

    @Test
    public void d9_meshOnThisWifiOpensTheMeshLogin() {
        // Both the device on the Wi-Fi and the SSID switch to the mesh, so the local row is the
        // mesh's.
        StandIns.setWifiDevice(M1);
        Host.wifi("Meshgo-M1");
        MainActivity main = openDeviceTab();
        tap(awaitLocalRow(main, "Meshgo-M1"));
        assertEquals(LoginMeshgoActivity2.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- the user's part ----

    /** Starts the app at its launcher screen and opens the MainActivity it goes on to. */
    MainActivity openDeviceTab() {
        // Splash's controller joins opened, so tearDown destroys it too.
        opened.add(Robolectric.buildActivity(SplashActivity.class).setup());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        opened.add(mainController);
        return mainController.get();
    }

    /** The device rows of a phone that has them stored in its deviceList table. */
    void store(String uuid, String password) {
        Device d = StandIns.device(uuid);
        ContentValues cv = new ContentValues();
        cv.put("uuid", d.uuid);
        cv.put("mac_lan", d.macLan);
        cv.put("deviceName", d.name);
        cv.put("mkey", d.provisionKey);
        cv.put("seed", d.provisionSeed);
        cv.put("password", password);
        cv.put("state", "online");
        cv.put("iconId", 0);
        cv.put("showIcon", 1);
        MyDatabaseHelper.getInstance(app, User.class).insertValues("deviceList", cv);
    }

    /**
     * Returns the column of the first row for the uuid, or null when none exists; the cursor is
     * closed either way.
     */
    String dbValue(String uuid, String column) {
        Cursor c = MyDatabaseHelper.getInstance(app, User.class)
                .getCursor("select * from deviceList where uuid=?", new String[]{uuid});
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        } finally {
            c.close();
        }
    }

    /** A link another phone made by sharing the device (the value the app's share sends). */
    String shareLinkOf(String uuid) {
        try {
            Device d = StandIns.device(uuid);
            JSONObject o = new JSONObject();
            o.put("device_uuid", d.uuid);
            o.put("device_name", d.name);
            o.put("mac", d.macLan);
            o.put("provision_key", d.provisionKey);
            o.put("provision_seed", d.provisionSeed);
            o.put("pwd", "");
            return StandIns.cloud().share("other-phone&" + d.macLan, new JSONArray().put(o).toString(), 15);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Returns null when no clip exists; a clip whose text is null yields the string "null".
     */
    String clipboard() {
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    /**
     * True only for a showing AlertDialog whose positive button reads the load string.
     */
    boolean loadDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing()
                && app.getString(R.string.load).contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    /** Types into the password dialog and confirms. */
    void answerPassword(String password) {
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.loginpwd_hint))));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, EditText.class).setText(password);
        for (Button b : all(dialog, Button.class)) {
            if (app.getString(R.string.yes).contentEquals(b.getText())) {
                b.performClick();
            }
        }
        Host.settle(50);
    }

    /** The user answers the permission dialog the app asked for with "allow". */
    void grant(MainActivity main, String permission, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(permission);
        main.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Takes the next launch of any class, so callers must expect launches in the order the app
     * makes them.
     */
    Intent nextStarted() {
        Intent[] next = new Intent[1];
        assertTrue(Host.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    /** The script the page last got from the bridge for this callback, its Base64 argument decoded. */
    static String awaitCallback(WebView webview, String callback) {
        String[] js = new String[1];
        assertTrue(Host.await(() -> (js[0] = shadowOf(webview).getLastEvaluatedJavascript()) != null
                && js[0].startsWith(callback + "('")));
        String arg = js[0].substring(callback.length() + 2, js[0].length() - 2);
        return new String(Base64.decode(arg, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Reads all pixels into a luminance source and decodes a QR code from them; QRCodeReader
     * throws when none is found.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    // ---- the screen ----

    static View list(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    /** Opens the device tab and taps the router's row: its settings page, the bridge's host. */
    Activity openRouterPage() {
        // Callers store a password for the router first, so the tap opens the page without a
        // password prompt.
        tap(awaitRow(openDeviceTab(), "Lanmerix-R1"));
        return Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
    }

    /** Waits for the first list load: the cloud section's header is shown. */
    void awaitLoaded(MainActivity main) {
        // The first load ends with either the cloud section header in the list or the empty panel
        // shown.
        assertTrue(Host.await(() -> texts(list(main)).contains(app.getString(R.string.cloudDevice))
                || main.findViewById(R.id.nodeviceNote_rl).getVisibility() == View.VISIBLE));
    }

    View awaitRow(MainActivity main, String name) {
        View[] row = new View[1];
        boolean found = Host.await(() -> (row[0] = row(main, name)) != null);
        // On failure, the message lists every visible text in the list.
        assertTrue("row " + name + " in " + texts(list(main)), found);
        return row[0];
    }

    /** The cloud device row (it shows its uuid) whose device name shows this text. */
    static View row(MainActivity main, String name) {
        return row(main, name, true);
    }

    /** The row of the device on this Wi-Fi (it shows no uuid), under the name of the Wi-Fi. */
    View awaitLocalRow(MainActivity main, String ssid) {
        View[] row = new View[1];
        boolean found = Host.await(() -> (row[0] = row(main, ssid, false)) != null);
        assertTrue("local row " + ssid + " in " + texts(list(main)), found);
        return row[0];
    }

    static View row(MainActivity main, String name, boolean cloud) {
        // Cloud rows show tv_uuid and the local row hides it, so cloud picks the kind. The name
        // must match the row's visible tv_deviceName exactly.
        for (View v : all(list(main), View.class)) {
            if (v.getId() == R.id.slidingview && shown(v, R.id.tv_uuid) == cloud && shown(v, R.id.tv_deviceName)
                    && name.contentEquals(((TextView) v.findViewById(R.id.tv_deviceName)).getText())) {
                return v;
            }
        }
        return null;
    }

    static boolean shown(View row, int id) {
        // A null row gives false; the view for id is expected inside the row.
        return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tap(View row) {
        row.findViewById(R.id.lay_container).performClick();
    }

    static void swipeLeft(View row) {
        // Moves 300 px left in ten 30 px steps and lifts at width−310. For a 400 px row, that runs
        // from 390 to 90. Settling 300 ms lets the row finish scrolling.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float width = row.getWidth();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, width - 10 - i * 30, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, width - 310, y, 0));
        Host.settle(300);
    }

    /** A pull down from the top of the list and letting go. */
    static void pull(View list) {
        // Starts 5 px below the top and moves down in twenty 20 px steps to 405, a 400 px drag,
        // then lifts there.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 405, 0));
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (TextView t : all(v, TextView.class)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views of a type under root, in layout order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        // Hidden views and everything under them are skipped, even children marked visible.
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
