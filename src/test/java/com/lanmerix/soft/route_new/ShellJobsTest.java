/*
 * Drives the app's start-up and main-screen behaviour end to end under Robolectric. It covers the
 * splash permission answer and logins, bottom-tab switching and the back key, the language choice
 * and restart, reaction to the connectivity broadcast, and storing and sending the push client id.
 * Each test clears the DeviceManager singleton and calls Host before any activity is built. Every
 * activity built through controller or startIntent is recorded so tearDown can destroy those still
 * alive. Asynchronous work is waited for with Host.await and Host.settle, and the helpers near the
 * end read visible text from view trees to find rows and click labelled views.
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
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerix.soft.common.MessageEvent;
import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.common.utils.wifi.DeviceManager;
import com.lanmerix.soft.route_new.Login.Login;
import com.lanmerix.soft.route_new.Login.LoginByEmail;
import com.lanmerix.soft.route_new.check.DataCallBack;
import com.lanmerix.soft.route_new.utils.Uuid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.CloudState;
import standin.Device;
import standin.Host;
import standin.StandIns;

/** The shell jobs S1-S5: start, tabs, language, network watcher, push id. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Controllers built by controller or startIntent, kept for tearDown. JUnit makes a new
     * instance per test, so the list starts empty each time.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new process: the app's singletons start empty.
        clearStatic(DeviceManager.class, "instance");
        // Runs after the singleton is cleared and before any activity exists. The Wi-Fi name is
        // the SSID of StandIns.device(), the device later assertions compare against.
        Host.standIns();
        Host.wifi(StandIns.device().ssid);
    }

    @After
    public void tearDown() {
        // Destroys in creation order, skipping activities a test already destroyed, such as the
        // splash in startFromSplash.
        for (ActivityController<? extends Activity> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    // ---- S1 start ----

    /** Splash asks for location; granted, it logs in to the cloud and the device, and opens Main in the stored language. */
    @Test
    public void startLogsInAndOpensMainInStoredLanguage() {
        // The stored value tw must come out as Locale.TRADITIONAL_CHINESE on the splash's
        // resources, checked at the end.
        Prefs.with(app).write("param_appLang", "tw");
        Activity splash = start(SplashActivity.class);
        // Delivers the grant through onRequestPermissionsResult, where the splash continues its
        // start-up.
        answerLocation(splash, PackageManager.PERMISSION_GRANTED);

        // Waits until a screen has been started and the splash is finishing.
        Intent next = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The cloud client is looked up by the id Uuid.getUUid gives for this app, so the login
        // must have used that id.
        assertTrue(StandIns.cloud().client(Uuid.getUUid(app)).sessionLive());
        assertEquals(StandIns.device().macLan, DeviceManager.getInstance(app).getNewDevice().getMac_lan());
        // Checks that NetworkConnectChangedReceiver is registered for the connectivity action.
        assertTrue(receiverRegistered());
        assertEquals(Locale.TRADITIONAL_CHINESE, splash.getResources().getConfiguration().getLocales().get(0));
    }

    /** Denied location and an unreachable cloud still go on to Main. */
    @Test
    public void deniedLocationAndFailedLoginStillOpenMain() {
        // StandIns.stop runs before the splash exists. The test then expects isbSuccessfulLogin to
        // be false while Main still opens.
        StandIns.stop();
        Activity splash = start(SplashActivity.class);
        answerLocation(splash, PackageManager.PERMISSION_DENIED);

        Intent next = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A denial leaves the never-ask-again message as the latest toast.
        assertEquals(app.getString(R.string.permissionHelper_NeverAskAgain), ShadowToast.getTextOfLatestToast());
        assertFalse(DeviceManager.getInstance(app).isbSuccessfulLogin());
    }

    /** With the Wi-Fi off the start still reaches Main, whose device tab shows its no-device panel. */
    @Test
    public void startWithoutWifiShowsNoDevicePanel() {
        // Called before the splash, so the whole start-up runs without Wi-Fi.
        Host.noWifi();
        MainActivity main = startFromSplash();
        View panel = main.findViewById(R.id.nodeviceNote_rl);
        // Polled because the device tab picks its panel after asynchronous work. Host.await
        // returns whether the condition came true.
        assertTrue(Host.await(() -> panel.getVisibility() == View.VISIBLE));
    }

    // ---- S2 tabs ----

    /** The bottom bar switches the four fragments and the title; back steps back in the mall and support pages, else moves the task back. */
    @Test
    public void tabsSwitchFragmentsAndBackUsesPageHistory() {
        // Started directly, skipping the splash, since only tab behaviour is checked.
        MainActivity main = start(MainActivity.class);

        // Positions are 0 device, 1 mall, 2 support and 3 me, as the tag and title checks after
        // each click show.
        clickTab(main, 3);
        assertShown(main, "myFragment");
        assertEquals(app.getString(R.string.menu_my), title(main));

        clickTab(main, 2);
        assertShown(main, "supportFragment");
        assertEquals(app.getString(R.string.menu_support), title(main));
        // Pushes two history entries into the tab's WebView and checks that back consumes one.
        assertBackStepsBackInPage(main, "supportFragment");

        clickTab(main, 1);
        assertShown(main, "mallFragment");
        assertEquals(app.getString(R.string.menu_mall), title(main));
        assertBackStepsBackInPage(main, "mallFragment");

        clickTab(main, 0);
        assertShown(main, "mainFragment");
        assertEquals(app.getString(R.string.menu_device), title(main));
        // The device tab has no page history. Back is still consumed (onKeyDown returns true), but
        // it moves the task back instead of finishing Main.
        assertTrue(back(main));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    // ---- S3 language ----

    /** "Me" → language → 繁體中文: stored, cache cleared, Main restarts in that language, kept on a configuration change. */
    @Test
    public void languageChoiceIsStoredAndRestartsMain() throws Exception {
        // Created before the choice; its absence afterwards shows that the cache was cleared.
        File cached = new File(app.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        // A controller, not just the activity, because deliver needs it to hand the restart intent
        // to newIntent.
        ActivityController<MainActivity> controller = controller(MainActivity.class);
        MainActivity main = controller.get();
        clickTab(main, 3);
        ListView list = main.findViewById(R.id.list_view);
        // The list fills asynchronously, so its rows are waited for before the language row is
        // searched for by its string.
        Host.await(() -> list.getChildCount() > 0);
        rowWithText(list, app.getString(R.string.menu_language)).performClick();
        // The chooser is the latest dialog. The option is found by its visible text, and its
        // nearest clickable ancestor is clicked.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "繁體中文");
        Host.settle(50);

        assertEquals("tw", Prefs.with(app).getString("param_appLang", ""));
        assertFalse(cached.exists());
        // the restart comes back to this instance (singleTask), which finishes and starts a fresh one
        deliver(controller, shadowOf(main).getNextStartedActivity());
        // Finishing is the old instance's response to the delivered intent. The fresh instance is
        // the activity it started next.
        assertTrue(main.isFinishing());
        // Builds the activity the old instance started, whose title must be in the chosen
        // language.
        MainActivity fresh = (MainActivity) startIntent(shadowOf(main).getNextStartedActivity());
        assertEquals("裝置", title(fresh));

        // Simulates a system switch to English on the application. The stored choice must win, so
        // the resources stay in traditional Chinese.
        Configuration system = new Configuration(app.getResources().getConfiguration());
        system.setLocale(Locale.ENGLISH);
        app.onConfigurationChanged(system);
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
    }

    // ---- S4 network watcher ----

    /** A Wi-Fi change to another device logs in to it and the device tab reloads with it; a disconnect posts UNLINKED and the tab shows no device. */
    @Test
    public void wifiChangeLogsInToNewDeviceAndDisconnectPostsEvent() {
        MainActivity main = startFromSplash();
        // deviceRows joins the visible texts of the device list, so containing the SSID means that
        // device's row is shown.
        assertTrue(Host.await(() -> deviceRows(main).contains(StandIns.device().ssid)));
        Device mesh = StandIns.firstOfType("mesh");
        // StandIns is pointed at the mesh device and Host at its SSID. The broadcast is then sent
        // by hand so the registered receiver reacts.
        StandIns.setWifiDevice(mesh.uuid);
        Host.wifi(mesh.ssid);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Both the mesh login flag in DeviceManager and the reloaded tab are polled together,
        // since either may finish first.
        assertTrue(Host.await(() -> DeviceManager.getInstance(app).isbSuccessfulMeshgo()
                && deviceRows(main).contains(mesh.ssid)));

        // Registered only for the disconnect part. The finally block unregisters it, so a failed
        // assertion leaves no subscriber on the default bus.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Host.noWifi();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(Host.await(() -> events.states.contains(MessageEvent.UNLINKED)));
            // the device tab logs in again, finds no device and says so
            View panel = main.findViewById(R.id.nodeviceNote_rl);
            assertTrue(Host.await(() -> panel.getVisibility() == View.VISIBLE));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    // ---- S5 push id ----

    /** The push stand-in's client id reaches DemoIntentService and is stored; both RegisterDevice copies send it to the cloud for the user. */
    @Test
    public void pushClientIdIsStoredAndRegisteredForTheUser() {
        // Robolectric records started services without running them, so runStartedServices creates
        // and starts each one the splash queued.
        Activity splash = start(SplashActivity.class);
        runStartedServices();
        String clientId = Prefs.with(app).getString("clientid", "");
        assertTrue(clientId.length() > 0);

        // A fresh user in the cloud state. It is logged in before registering, so the devices are
        // recorded under this user.
        CloudState.User user = StandIns.cloud().addUser("email", "me@mail.example", "secret1");
        logIn(user, "secret1");
        // Both RegisterDevice classes are exercised with distinct install ids, so each device
        // record can be looked up on its own.
        register(new com.lanmerix.soft.route_new.check.RegisterDevice(splash, "phone-a", "pw", "install-a"));
        register(new com.lanmerix.soft.route_new.my.register.RegisterDevice(splash, "phone-b", "pw", "install-b"));

        // Each install id maps to a device record whose push_token must equal the stored client
        // id.
        assertEquals(clientId, user.devices.get("install-a").get("push_token").getAsString());
        assertEquals(clientId, user.devices.get("install-b").get("push_token").getAsString());
    }

    // ---- the host's part ----

    private static void clearStatic(Class<?> cls, String field) {
        // Sets a static field to null by reflection. A missing field or refused access becomes an
        // AssertionError, so the test fails during setup.
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds and sets up the activity, records the controller for tearDown, then lets asynchronous
     * start-up run with Host.settle(50).
     */
    private <T extends Activity> ActivityController<T> controller(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controllers.add(c);
        Host.settle(50);
        return c;
    }

    private <T extends Activity> T start(Class<T> cls) {
        return controller(cls).get();
    }

    /** Launches the app as a user does, location granted, and returns the main screen it opens. */
    private MainActivity startFromSplash() {
        // Granted up front, before the splash exists, so the later check already finds the
        // permission held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> splash = controller(SplashActivity.class);
        Intent next = awaitStarted(splash.get());
        // Destroyed here so only Main stays alive. tearDown then skips it because isDestroyed is
        // true.
        splash.pause().stop().destroy();
        try {
            return (MainActivity) startIntent(next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Android's part for an intent to a running activity: onNewIntent for singleTask/singleTop, else a new instance. */
    private void deliver(ActivityController<? extends Activity> running, Intent intent) throws Exception {
        // Reads the target's launch mode from the manifest through the package manager.
        int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        // singleTask and singleTop go to the running controller's newIntent. Any other mode builds
        // a new activity.
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            running.newIntent(intent);
        } else {
            startIntent(intent);
        }
    }

    private Activity startIntent(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Built with the intent itself, so the new activity's getIntent carries the caller's
        // extras.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The user's answer to the location prompt, delivered as Android delivers it. */
    private void answerLocation(Activity activity, int answer) {
        // The last permission request the activity made. Its code and permission list are echoed
        // back in the result call.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("location asked", request);
        // Only a grant changes the app's permission state, so a later permission check in the
        // activity agrees with the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The answer is passed as the only grant result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
    }

    /**
     * The activity the splash moves on to, once it has also finished (the login may call back on a
     * worker thread, which starts the next screen and then finishes the splash). The permission
     * prompt is Android's, not the app's.
     */
    private Intent awaitStarted(Activity splash) {
        List<Intent> started = new ArrayList<>();
        Host.await(() -> {
            Intent i;
            // Drains every queued start on each poll. Intents without a component are dropped, so
            // only explicit screen starts are collected.
            while ((i = shadowOf(splash).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    started.add(i);
                }
            }
            // Needs both conditions, so a start seen before finish() keeps the poll going.
            return !started.isEmpty() && splash.isFinishing();
        });
        // Host.await's result is ignored; this assertion reports a run with no start. If a start
        // happened but the splash never finished, the first start is still returned.
        assertFalse("an activity was started", started.isEmpty());
        return started.get(0);
    }

    private void runStartedServices() {
        Intent intent;
        // Drains the started-service queue. Each intent becomes a service of its component class
        // and gets onCreate, then onStartCommand with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean receiverRegistered() {
        // True for the first NetworkConnectChangedReceiver whose filter includes the connectivity
        // action; false if there is none.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof NetworkConnectChangedReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return true;
            }
        }
        return false;
    }

    private void logIn(CloudState.User user, String password) {
        // A one-element array lets the anonymous callback set the flag. A failure throws from the
        // callback instead of being stored.
        boolean[] done = new boolean[1];
        // Type and id come straight from the CloudState user; for example, type is email for the
        // user made in the push test.
        new LoginByEmail(app, user.type, user.id, password).login(new Login.LoginState() {
            @Override
            public void loginSuccess(long userId) {
                done[0] = true;
            }

            @Override
            public void loginFail(String error) {
                throw new AssertionError("login: " + error);
            }
        });
        assertTrue(Host.await(() -> done[0]));
    }

    private void register(com.lanmerix.soft.route_new.check.Regist regist) {
        // result receives the success object or an error string. Any String counts as failure, and
        // the assertion message shows it.
        Object[] result = new Object[1];
        regist.regist(callback(result));
        assertTrue(String.valueOf(result[0]), Host.await(() -> result[0] != null) && !(result[0] instanceof String));
    }

    /**
     * Same as the other overload, for the Regist interface of the my.register package. It still
     * takes the check package's DataCallBack.
     */
    private void register(com.lanmerix.soft.route_new.my.register.Regist regist) {
        Object[] result = new Object[1];
        regist.regist(callback(result));
        assertTrue(String.valueOf(result[0]), Host.await(() -> result[0] != null) && !(result[0] instanceof String));
    }

    /**
     * One callback type serves both overloads.
     */
    private static DataCallBack callback(Object[] result) {
        return new DataCallBack() {
            @Override
            public void onSuccess(Object o) {
                result[0] = o;
            }

            @Override
            public void onError(String error) {
                // The prefix marks a failure. For example, onError("timeout") stores "error
                // timeout".
                result[0] = "error " + error;
            }
        };
    }

    // ---- what the screen shows ----

    private static void clickTab(MainActivity main, int position) {
        // Item views of the bottom navigation library's container, indexed by tab position.
        // Host.settle(20) lets the switch finish.
        ViewGroup items = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        items.getChildAt(position).performClick();
        Host.settle(20);
    }

    private static void assertShown(MainActivity main, String tag) {
        // All four fragments must exist by tag. Only the named one may be visible; the other three
        // must be hidden.
        for (String t : new String[]{"mainFragment", "mallFragment", "supportFragment", "myFragment"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(t);
            assertEquals(t, !t.equals(tag), f.isHidden());
        }
    }

    /** The user followed a link in the tab's page: back goes back there and keeps the task. */
    private static void assertBackStepsBackInPage(MainActivity main, String tag) {
        // The WebView inside the tab fragment's view, whose history the shadow fills below.
        WebView page = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.webview);
        // the WebView's part: the tab's page, then the page its link opened
        shadowOf(page).pushEntryToHistory("https://www.router-help.example/" + tag + ".html");
        shadowOf(page).pushEntryToHistory("https://www.router-help.example/item.html");
        assertTrue(back(main));
        // Exactly one goBack call means back went to the page history instead of the activity, and
        // the task stayed in front.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    private static boolean back(Activity a) {
        // Sends only the ACTION_DOWN back key straight to onKeyDown. The return value says whether
        // the activity consumed it.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Visible texts of the device list joined with '|'. For example, a row showing A and B gives
     * "A|B|".
     */
    private static String deviceRows(MainActivity main) {
        StringBuilder sb = new StringBuilder();
        texts(main.findViewById(R.id.recycler_view), sb);
        return sb.toString();
    }

    private static View rowWithText(ListView list, String text) {
        // Only the children currently laid out are searched. A row scrolled out of view is not
        // found, and the helper throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            if (sb.toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        // A label is often not clickable itself, so the climb reaches the nearest clickable
        // ancestor. If there is none, the root is clicked.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first; returns the first TextView whose text equals the string exactly, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View v, StringBuilder sb) {
        // A view not VISIBLE is skipped along with its whole subtree, so only shown text is
        // collected.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Each text is followed by '|', so texts from neighbouring views do not run together.
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Collects the EventBus states posted while registered. */
    public static class Events {
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            states.add(event.getState());
        }
    }
}
