/*
 * Starts each listed screen under Robolectric, checks that it reaches RESUMED unless it finished
 * itself, then asserts that no instance View field is null, both on the screen and on every
 * fragment its fragment manager holds. Before each test, phone() calls Host.standIns and
 * Host.wifi, captures the application and sets ActivityUtil.jumpToSwitch. start drives the
 * lifecycle and drains the main looper. assertViewsBound reads fields by reflection up the app's
 * own class chain and skips the names in NOT_BOUND. MainActivity gets two more fragments added
 * before its fragments are checked.
 */
package com.lanmerix.soft.route_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanmerix.soft.route_new.Login.LoginActivity;
import com.lanmerix.soft.route_new.Login.LoginAddActivity;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity2;
import com.lanmerix.soft.route_new.about.AboutActivity;
import com.lanmerix.soft.route_new.adddevice.AddDeviceActivity;
import com.lanmerix.soft.route_new.my.AccountActivity;
import com.lanmerix.soft.route_new.my.AccountManagerActivity;
import com.lanmerix.soft.route_new.my.BindEmailActivity;
import com.lanmerix.soft.route_new.my.BindPhoneActivity;
import com.lanmerix.soft.route_new.my.FindBackLoginActivity;
import com.lanmerix.soft.route_new.my.ForgetPwdActivity;
import com.lanmerix.soft.route_new.my.ModityPwdLoginActivity;
import com.lanmerix.soft.route_new.my.MyFragment;
import com.lanmerix.soft.route_new.my.RegisterActivity;
import com.lanmerix.soft.route_new.my.RegisterEmailActivity;
import com.lanmerix.soft.route_new.my.SettingActivity;
import com.lanmerix.soft.route_new.utils.ActivityUtil;
import com.lanmerix.soft.route_new.utils.MyCaptureActivity;
import com.lanmerix.soft.route_new.web.WebActivity;
import com.lanmerix.soft.route_new.wifiSetting.view.WifiSettingActivity;
import com.lanmerix.soft.route_new.wizard.FirstExtenderController;
import com.lanmerix.soft.route_new.wizard.FirstRouterController;
import com.lanmerix.soft.route_new.wizard.MeshOneController;
import com.lanmerix.soft.route_new.wizard.MeshThreeController;
import com.lanmerix.soft.route_new.wizard.SecondRouterController;
import com.lanmerix.soft.route_new.wizard.SelectProductController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import standin.Host;

/**
 * Every screen's layout inflates through its own activity or fragment with its view bindings.
 * The jobs behind the screens, and the openers of each screen, are tested by the area tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** View fields the first commit never sets when a screen starts: not bindings. */
    private static final List<String> NOT_BOUND = Arrays.asList(
            "SplashActivity.sp_Menu",      // Splash never calls ButterKnife.bind
            "MainFragment.slidingview",    // set per device row as the list binds
            "MydoFragment.headerView");    // never set

    /**
     * Used to build each screen's explicit Intent and, through its shadow, to clear the activities
     * the screens start.
     */
    private Application app;

    @Before
    public void phone() {
        Host.standIns();
        Host.wifi("Lanmerix-R1");
        app = RuntimeEnvironment.getApplication();
        // A static field, so it is set before each test and every screen starts from the same
        // value.
        ActivityUtil.jumpToSwitch = -1;
    }

    /** Starts a screen as Android would; unless it closed itself, it must reach RESUMED. */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully up
        // before the looper is drained.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the tasks the screen posted to the main looper during start-up, so posted view and
        // fragment work is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finished itself during start-up may never be resumed, so the state check
        // is skipped for it.
        if (!activity.isFinishing()) {
            // The class name is the failure message, so the report names the failing screen. The
            // cast requires a FragmentActivity and would throw ClassCastException otherwise.
            assertEquals(cls.getSimpleName(), Lifecycle.State.RESUMED,
                    ((FragmentActivity) activity).getLifecycle().getCurrentState());
        }
        return activity;
    }

    /** A view field left null once the screen is up is a binding or lookup that did not happen. */
    private static void assertViewsBound(Object screen) throws IllegalAccessException {
        // Climbs from the runtime class through its superclasses while the name starts with
        // com.lanmerix. Fields in app base classes are checked, but the walk stops at the first
        // framework or support superclass.
        for (Class<?> c = screen.getClass(); c.getName().startsWith("com.lanmerix"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Keyed by the declaring class, not the runtime one. For example, sp_Menu declared
                // in SplashActivity becomes SplashActivity.sp_Menu, so NOT_BOUND entries match
                // even for subclasses.
                String name = c.getSimpleName() + "." + f.getName();
                // Only instance fields whose declared type is View or a subtype are checked.
                // Static views and exempt names are skipped.
                if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())
                        && !NOT_BOUND.contains(name)) {
                    // Bound fields are often private, so access is opened before reading.
                    f.setAccessible(true);
                    assertNotNull(name, f.get(screen));
                }
            }
        }
    }

    /** Issue 9: each screen's layout inflates in its activity or fragment and its views are bound. */
    @Test
    public void everyScreenInflatesWithItsBindings() throws Exception {
        // Each row is a screen class, optionally followed by one extra's name and value for its
        // Intent. Rows with an extra need three entries, because both indexes are read.
        Object[][] screens = {
                {SplashActivity.class}, {MainActivity.class}, {TestActivity.class}, {AboutActivity.class},
                {AddDeviceActivity.class, "data", "newDevice"}, {LoginActivity.class}, {LoginEmailActivity.class},
                {LoginAddActivity.class}, {LoginMeshgoActivity.class}, {LoginMeshgoActivity2.class},
                {AccountActivity.class}, {AccountManagerActivity.class}, {BindEmailActivity.class},
                {BindPhoneActivity.class}, {FindBackLoginActivity.class}, {ForgetPwdActivity.class},
                {ModityPwdLoginActivity.class}, {RegisterActivity.class}, {RegisterEmailActivity.class},
                {SettingActivity.class}, {MyCaptureActivity.class}, {WifiSettingActivity.class},
                {WebActivity.class, "url", "http://ap.setup/"}, {SelectProductController.class},
                {FirstRouterController.class}, {SecondRouterController.class}, {FirstExtenderController.class},
                {MeshOneController.class}, {MeshThreeController.class},
        };
        // All screens run in one test, one after another, so each pass ends by clearing what that
        // screen started.
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) screen[0];
            Intent intent = new Intent(app, cls);
            if (screen.length > 1) {
                intent.putExtra((String) screen[1], (String) screen[2]);
            }
            // Every listed class must be a FragmentActivity, both for this cast and for the
            // lifecycle check inside start.
            FragmentActivity activity = (FragmentActivity) start(cls, intent);
            assertViewsBound(activity);
            // commitNow inflates the added fragments synchronously, so they are already in the
            // fragment list the loop below reads.
            if (activity instanceof MainActivity) {
                // The pages nothing hosts, in the tab container.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_container, new MyFragment()).add(R.id.main_container, new MsgFragment())
                        .commitNow();
            }
            // The tabs, the <fragment> tags of AddDeviceActivity and the hosts' fragments.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A fragment with no view never inflated its layout. Checking this first gives
                // that failure before any field failure.
                assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
                assertViewsBound(fragment);
            }
            // Drops the activities this screen started while coming up, so they do not pile up
            // across the loop.
            shadowOf(app).clearNextStartedActivities();
        }
    }
}
