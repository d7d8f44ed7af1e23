/*
 * Drives MainActivity under Robolectric through its bottom bar and checks what the mall, support
 * and "me" tabs show or start. Each test builds the activity with start(), then picks a tab with
 * tab(), which finds the bar items by walking the view tree. It then checks either the tab's
 * WebView through its shadow or the Intent the shadow application records as started next. Row
 * tests go through meRows(), which waits until the list holds its six rows, and then use click()
 * and hint() by position. back() sends a back key press to the activity, and pull() fakes a
 * swipe-down refresh gesture.
 */
package com.lanmerix.soft.route_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerix.soft.common.utils.Prefs;
import com.lanmerix.soft.route_new.about.AboutActivity;
import com.lanmerix.soft.route_new.web.WebActivity;
import com.lanmerix.soft.route_new.wizard.SelectProductController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/**
 * Jobs M1–M6: the mall and support tabs of MainActivity and the rows of the "me" tab, run from the
 * bottom bar as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {

    /**
     * Indexes into the list collectTabs builds, taken in the order of the walk; ME = 3 means the
     * fourth bar item found.
     */
    private static final int MALL = 1, SUPPORT = 2, ME = 3;
    /**
     * Child positions in the "me" list, which meRows waits to hold six children; position 2 is not
     * used by these tests.
     */
    private static final int ROW_GLOBAL = 0, ROW_ASIA = 1, ROW_CACHE = 3, ROW_ABOUT = 4, ROW_PERMISSION = 5;

    private Application app;

    @Before
    public void setUp() {
        Host.standIns();
        Host.noWifi();
        // Prefs writes go to this application before start(), and shadowOf(app) records the
        // activities the tabs and rows start.
        app = RuntimeEnvironment.getApplication();
    }

    // M1
    @Test
    public void mallTab_loadsTheShopPage_andBackStepsThroughItsHistory() {
        MainActivity main = start();
        WebView web = webOf(tab(main, MALL, "mallFragment"));
        String shop = "https://www.router-help.example/mall.html";
        // The mall tab loads its shop page as soon as it is shown, with no user action.
        assertEquals(shop, shadowOf(web).getLastLoadedUrl());

        // The shadow WebView has only the history pushed here, so the shop page and one followed
        // link are pushed to give back one step to take.
        shadowOf(web).pushEntryToHistory(shop);
        shadowOf(web).pushEntryToHistory("https://www.router-help.example/mall/item.html"); // a link on the page
        // With two entries the first back press is handled (true) and the WebView returns to the
        // shop page.
        assertTrue(back(main));
        assertEquals(shop, web.getUrl());
        // The second press finds no earlier entry; the goBack count staying at one shows the
        // fragment did not call goBack again.
        back(main); // no history left: the task moves back, the page stays
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    // M2
    @Test
    public void supportTab_loadsTheFaqOfTheChosenLanguage_reloadsOnPull_andGoesBack() {
        // The language is written before start() because the FAQ address is chosen from it; "cn"
        // selects the zh_cn path.
        Prefs.with(app).write("param_appLang", "cn");
        MainActivity main = start();
        Fragment support = tab(main, SUPPORT, "supportFragment");
        WebView web = webOf(support);
        String faq = "https://www.router-help.example/zh_cn/faq.html";
        assertEquals(faq, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(faq);

        String link = "https://www.router-help.example/zh_cn/router.html"; // a link on the page
        // False means the WebView loads the link itself instead of passing it elsewhere.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        shadowOf(web).pushEntryToHistory(link);
        // The refresh reloads the page now shown: since the link entry was pushed last, the last
        // loaded URL becomes the link, not the FAQ.
        pull(support.getView().findViewById(R.id.swipe_ly));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // Back from the link returns to the FAQ entry pushed first.
        assertTrue(back(main));
        assertEquals(faq, web.getUrl());
    }

    // M2, any language other than cn
    @Test
    public void supportTab_otherLanguage_loadsTheEnglishFaq() {
        // Any value but "cn", here "de", falls to the en_us path.
        Prefs.with(app).write("param_appLang", "de");
        MainActivity main = start();
        WebView web = webOf(tab(main, SUPPORT, "supportFragment"));
        assertEquals("https://www.router-help.example/en_us/faq.html", shadowOf(web).getLastLoadedUrl());
    }

    // M3
    @Test
    public void meTab_speedTests_openTheTestPageWithTitleAndFootNote() {
        MainActivity main = start();
        ListView rows = meRows(main);

        // Each click's intent is read before the next click, since getNextStartedActivity hands
        // intents out one at a time in the order they were started.
        click(rows, ROW_ASIA);
        Intent asia = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), asia.getComponent().getClassName());
        // trim() allows whitespace around the URL in the extra.
        assertEquals("https://myplugin.speedtest.cn/wilink", asia.getStringExtra("url").trim());
        assertEquals("Speed test (Asia)", asia.getStringExtra("title"));

        click(rows, ROW_GLOBAL);
        Intent global = shadowOf(app).getNextStartedActivity();
        // Starting WebActivity from the intent the global row sent checks that its extras reach
        // the page: the url is loaded, the title is shown and the foot note text is set.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, global).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://wilink.speedtestcustom.com/", shadowOf(web).getLastLoadedUrl());
        assertEquals("Speed test (global)", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.nettest_note), ((TextView) page.findViewById(R.id.footNote_tv)).getText().toString());
    }

    // M4
    @Test
    public void meTab_clearCache_showsTheSize_andClearsItOnConfirm() throws IOException {
        // A 10 KB file under the cache folder gives a known size: 10 × 1024 bytes is shown as
        // "10.00KB".
        File cached = new File(app.getCacheDir(), "pages/page.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[10 * 1024]);
        }
        // Started after the file is written, so the size is already there when the list is filled.
        MainActivity main = start();
        ListView rows = meRows(main);
        assertEquals("Cache: 10.00KB", hint(rows, ROW_CACHE));

        click(rows, ROW_CACHE);
        // The row asks for confirmation in an AlertDialog, which is the latest dialog shown.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(50);

        // After confirming, the file is gone and the hint reads "Cache: 0K", a different format
        // from the non-empty "10.00KB".
        assertFalse(cached.exists());
        assertEquals("Cache: 0K", hint(rows, ROW_CACHE));
    }

    // M5
    @Test
    public void meTab_about_showsTheVersion_andOpensTheWizardAndTheSpeedTest() {
        MainActivity main = start();
        ListView rows = meRows(main);
        assertEquals("Version 1.0", hint(rows, ROW_ABOUT));

        // The same row that shows the version in its hint opens AboutActivity.
        click(rows, ROW_ABOUT);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
        // Building AboutActivity from the sent intent checks that it shows the same version text.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        Host.settle(50);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());

        RecyclerView items = about.findViewById(R.id.recycler_view);
        // The first item of the about list starts SelectProductController, the second starts
        // WebActivity with a url extra.
        items.getChildAt(0).performClick();
        Intent wizard = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectProductController.class.getName(), wizard.getComponent().getClassName());

        items.getChildAt(1).performClick();
        Intent test = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("http://speedtest.example/", test.getStringExtra("url"));
    }

    // M6
    @Test
    public void meTab_permissionSettings_opensTheAppDetailsScreen() {
        MainActivity main = start();
        // The permission row opens the system details screen for this app, with the package given
        // as a package: URI.
        click(meRows(main), ROW_PERMISSION);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals(Uri.fromParts("package", "com.lanmerix.soft.route_new", null), open.getData());
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible before the tabs are
        // used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(50);
        return main;
    }

    /** Clicks the tab at position in the bottom bar and returns the fragment it shows. */
    private static Fragment tab(MainActivity main, int position, String tag) {
        // Bar items are found by walking the bottom bar rather than by id, and are indexed in the
        // order of the walk.
        List<View> tabs = new ArrayList<>();
        collectTabs(main.findViewById(R.id.bottom_navigation_bar), tabs);
        tabs.get(position).performClick();
        Host.settle(50);
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag names the fragment the tab should bring up; if no fragment has that tag, shown
        // is null and this line throws.
        assertFalse(shown.isHidden());
        return shown;
    }

    private static void collectTabs(View view, List<View> tabs) {
        // A view counts as a tab when its direct superclass's simple name is BottomNavigationTab;
        // a tab's own children are then not searched.
        if (view.getClass().getSuperclass().getSimpleName().equals("BottomNavigationTab")) {
            tabs.add(view);
        } else if (view instanceof ViewGroup) {
            // Depth-first with children in index order, so tabs are collected in the order they
            // appear as children.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), tabs);
            }
        }
    }

    private static WebView webOf(Fragment fragment) {
        // Both web tabs hold their page in a view with id webview.
        return fragment.getView().findViewById(R.id.webview);
    }

    /** The "me" tab's rows, once it has filled them. */
    private static ListView meRows(MainActivity main) {
        // Opening the tab starts filling the list; rows are read by position only once all six
        // exist.
        ListView rows = tab(main, ME, "myFragment").getView().findViewById(R.id.list_view);
        assertTrue(Host.await(() -> rows.getChildCount() == 6));
        return rows;
    }

    private static void click(ListView rows, int row) {
        rows.getChildAt(row).performClick();
        Host.settle(50);
    }

    private static String hint(ListView rows, int row) {
        // Each row view holds a hint_tv text, where the cache size and version are shown.
        return ((TextView) rows.getChildAt(row).findViewById(R.id.hint_tv)).getText().toString();
    }

    private static boolean back(MainActivity main) {
        // Only ACTION_DOWN is sent; the return value tells whether the activity handled the key.
        return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A finger pulls the page down from its top and lets go. The layout then shows its spinner and
     * animates it into place; the end of that view animation, which Robolectric does not run, calls
     * the layout's OnRefreshListener: called here in its stead.
     */
    private static void pull(SwipeRefreshLayout layout) {
        // All events share one down time t and are stamped later by the y offset, so they read as
        // one gesture.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger starts 10 px from the top at the middle of the layout's width.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves in 30 px steps down to 600 px, 20 moves, which the next assertion shows is far
        // enough to start a refresh.
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(layout.isRefreshing());
        // mListener is a private field of SwipeRefreshLayout, so it is read by reflection.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onRefresh();
        Host.settle(50);
    }
}
