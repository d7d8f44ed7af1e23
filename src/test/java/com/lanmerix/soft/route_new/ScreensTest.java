package com.lanmerix.soft.route_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerix.soft.route_new.Login.LoginActivity;
import com.lanmerix.soft.route_new.Login.LoginAddActivity;
import com.lanmerix.soft.route_new.Login.LoginEmailActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity;
import com.lanmerix.soft.route_new.Login.LoginMeshgoActivity2;
import com.lanmerix.soft.route_new.Login.LoginMeshgoFragment;
import com.lanmerix.soft.route_new.Login.LoginMeshgoFragment2;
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
import com.lanmerix.soft.route_new.wifiSetting.view.WifiSettingFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import standin.Host;

/**
 * Every screen's layout inflates through its own activity or fragment with its view bindings
 * (issue 9), and the screens written for issue 10 open from their openers with the extras those
 * give (issue 10). The jobs behind the screens are tested by the area tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** View fields the first commit never sets when a screen starts: not bindings. */
    private static final List<String> NOT_BOUND = Arrays.asList(
            "SplashActivity.sp_Menu",      // Splash never calls ButterKnife.bind
            "MainFragment.slidingview",    // set per device row as the list binds
            "MydoFragment.headerView");    // never set

    private Application app;

    @Before
    public void phone() {
        Host.standIns();
        Host.wifi("Lanmerix-R1");
        app = RuntimeEnvironment.getApplication();
        ActivityUtil.jumpToSwitch = -1;
    }

    /** Starts a screen as Android would; unless it closed itself, it must reach RESUMED. */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (!activity.isFinishing()) {
            assertEquals(cls.getSimpleName(), Lifecycle.State.RESUMED,
                    ((FragmentActivity) activity).getLifecycle().getCurrentState());
        }
        return activity;
    }

    /** Starts the screen the opener just started, with the intent (and extras) it gave. */
    private Activity startNext(Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    /** A view field left null once the screen is up is a binding or lookup that did not happen. */
    private static void assertViewsBound(Object screen) throws IllegalAccessException {
        for (Class<?> c = screen.getClass(); c.getName().startsWith("com.lanmerix"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String name = c.getSimpleName() + "." + f.getName();
                if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())
                        && !NOT_BOUND.contains(name)) {
                    f.setAccessible(true);
                    assertNotNull(name, f.get(screen));
                }
            }
        }
    }

    private static void assertHosts(Activity host, Class<? extends Fragment> cls) {
        Fragment hosted = ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(host.getClass().getSimpleName() + " hosts " + hosted, cls.isInstance(hosted));
        assertNotNull(hosted.getView());
    }

    /** Clicks the "me" tab's row with this title, as the user taps it. */
    private static void clickRow(ListView list, int titleId) {
        String title = list.getContext().getString(titleId);
        // The rows are filled a second after the tab starts.
        Host.await(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title_tv)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("no row " + title);
    }

    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Issue 9: each screen's layout inflates in its activity or fragment and its views are bound. */
    @Test
    public void everyScreenInflatesWithItsBindings() throws Exception {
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
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) screen[0];
            Intent intent = new Intent(app, cls);
            if (screen.length > 1) {
                intent.putExtra((String) screen[1], (String) screen[2]);
            }
            FragmentActivity activity = (FragmentActivity) start(cls, intent);
            assertViewsBound(activity);
            if (activity instanceof MainActivity) {
                // The pages nothing hosts, in the tab container.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_container, new MyFragment()).add(R.id.main_container, new MsgFragment())
                        .commitNow();
            }
            // The tabs, the <fragment> tags of AddDeviceActivity and the hosts' fragments.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
                assertViewsBound(fragment);
            }
            shadowOf(app).clearNextStartedActivities();
        }
    }

    /** Issue 10: the new screens open from their openers, with the extras those give. */
    @Test
    public void newScreensOpenFromTheirOpenersWithTheirExtras() {
        // "Me" tab: the About row, and a speed test row's url (with a leading space), title and foot note.
        MainActivity main = start(MainActivity.class, null);
        shadowOf(app).clearNextStartedActivities();
        ListView meRows = main.getSupportFragmentManager().findFragmentByTag("myFragment").getView()
                .findViewById(R.id.list_view);
        clickRow(meRows, R.string.menu_about);
        Activity about = startNext(AboutActivity.class);
        clickRow(meRows, R.string.menu_nettest_global);
        Activity web = startNext(WebActivity.class);
        assertEquals("http://wilink.speedtestcustom.com/",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.menu_nettest_global), text(web, R.id.tv_title));
        assertEquals(web.getString(R.string.nettest_note), text(web, R.id.footNote_tv));

        // About's wizard row → product choice → the router and mesh first steps → their next steps.
        clickItem((RecyclerView) about.findViewById(R.id.recycler_view), 0);
        Activity select = startNext(SelectProductController.class);
        select.findViewById(R.id.btnRouter).performClick();
        startNext(FirstRouterController.class).findViewById(R.id.buttonNext).performClick();
        startNext(SecondRouterController.class);
        select.findViewById(R.id.btnMeshNet).performClick();
        Activity meshOne = startNext(MeshOneController.class);
        meshOne.findViewById(R.id.buttonNext).performClick(); // step two is the same screen
        assertNull(shadowOf(app).getNextStartedActivity());
        meshOne.findViewById(R.id.buttonNext).performClick();
        startNext(MeshThreeController.class);
        shadowOf(app).clearNextStartedActivities();

        // ActivityUtil's jumps → the mesh login hosts, the Wi-Fi setup host and the email login.
        ActivityUtil.jumpToSwitch = -1;
        ActivityUtil jumps = new ActivityUtil(main);
        jumps.jumpToLoginMeshgo("ScreensTest", null);
        assertHosts(startNext(LoginMeshgoActivity.class), LoginMeshgoFragment.class);
        jumps.jumpToLoginMeshgo2("ScreensTest", null);
        assertHosts(startNext(LoginMeshgoActivity2.class), LoginMeshgoFragment2.class);
        jumps.jumpToSetWifi("ScreensTest");
        assertHosts(startNext(WifiSettingActivity.class), WifiSettingFragment.class);
        jumps.jumpToLoginActivity("ScreensTest");
        startNext(LoginEmailActivity.class);

        // LoginActivity's dial code → the country picker, +86 checked; a code tapped closes it.
        Activity login = start(LoginActivity.class, null);
        login.findViewById(R.id.county_tv).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView codes = picker.getListView();
        assertEquals("+86", codes.getItemAtPosition(codes.getCheckedItemPosition()));
        codes.performItemClick(null, 1, 1);
        assertFalse(picker.isShowing());
    }
}
