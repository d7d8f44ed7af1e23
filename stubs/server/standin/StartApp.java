/*
 * The start (README "Start"): Robolectric is the host. It starts the server stand-ins, puts the
 * phone on the Wi-Fi of the described device, grants location and launches the app's launcher
 * activity; from then on it does only the host's part (the main looper, starting the activities
 * and services the app starts) and prints what each screen shows as the app moves on: the
 * activity, its title, tabs, list rows, toasts and the URL a web view loads. It stops once the
 * main screen's device tab has shown its rows.
 *
 * Run: mvn -B test -Dtest=StartApp (its name matches none of surefire's default test patterns, so
 * a plain "mvn test" does not run it).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** How long the start waits for the app to move on before it gives up. */
    private static final long WAIT_MS = 60000;

    private final Map<Activity, ActivityController<? extends Activity>> running = new LinkedHashMap<>();
    private final Map<Activity, String> shown = new LinkedHashMap<>();
    /** Activities the host has stopped (another one is in front of them). */
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();
    private int toasts;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.standIns();
        Device device = StandIns.device();
        say("stand-ins up; the phone is on the Wi-Fi \"" + device.ssid + "\" (" + device + ")");
        Host.wifi(device.ssid);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("launching " + launch.getComponent().getShortClassName());
        start(launch);

        long end = System.currentTimeMillis() + WAIT_MS;
        String mainRows = null;
        long mainSince = 0;
        while (System.currentTimeMillis() < end) {
            step();
            Activity top = top();
            String screen = top == null ? null : shown.get(top);
            if (top != null && top.getClass().getSimpleName().equals("MainActivity") && screen != null
                    && screen.contains("row:")) {
                if (!screen.equals(mainRows)) {
                    mainRows = screen;
                    mainSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - mainSince > 3000) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        if (mainRows != null) {
            say("done: the main screen shows its device tab");
        }
        for (Map.Entry<Activity, ActivityController<? extends Activity>> e : running.entrySet()) {
            if (!stopped.contains(e.getKey())) {
                e.getValue().pause().stop();
            }
            e.getValue().destroy();
        }
        StandIns.stop();
        if (mainRows == null) {
            throw new AssertionError("the main screen's device rows did not show within " + WAIT_MS / 1000 + " s");
        }
    }

    /** One turn of the host: the main looper, what the app started, and what the screen shows. */
    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
        }
        for (Activity a : new ArrayList<>(running.keySet())) {
            Intent next;
            while ((next = shadowOf(a).getNextStartedActivity()) != null) {
                start(next);
            }
            // A finishing activity is stopped and destroyed right here. Android would first resume
            // the one behind it and only then stop and destroy this one.
            if (a.isFinishing()) {
                ActivityController<? extends Activity> c = running.remove(a);
                if (!stopped.remove(a)) {
                    c.pause().stop();
                }
                c.destroy();
                shown.remove(a);
                say("finished " + a.getClass().getSimpleName());
            }
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        Activity back = top();
        if (back != null && stopped.remove(back)) {
            say("back to " + back.getClass().getSimpleName());
            running.get(back).restart().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        while (ShadowToast.shownToastCount() > toasts) {
            toasts++;
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity top = top();
        if (top != null) {
            String screen = describe(top);
            if (!screen.equals(shown.get(top))) {
                shown.put(top, screen);
                System.out.println(screen);
            }
        }
    }

    private Activity top() {
        Activity top = null;
        for (Activity a : running.keySet()) {
            if (!a.isFinishing()) {
                top = a;
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent without a component is only logged here, whereas Android would resolve an
        // implicit intent to a matching activity in this or another app and start it.
        if (component == null) {
            say("the app asks Android for: " + intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            for (Activity a : running.keySet()) {
                // Only a singleTask activity is reused in this host, and it only gets the new
                // intent. Android also reuses a singleTop activity that is on top and a
                // singleInstance one, and for singleTask it finishes the activities above the
                // reused one; this host leaves them running.
                if (a.getClass() == cls && !a.isFinishing() && singleTask(a)) {
                    say("to " + cls.getSimpleName() + " (new intent)");
                    running.get(a).newIntent(intent);
                    return;
                }
            }
            Activity current = top();
            if (current != null) {
                running.get(current).pause();
            }
            say("starting " + cls.getSimpleName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            if (current != null) {
                running.get(current).stop();
                stopped.add(current);
            }
            running.put(c.get(), c);
        } catch (ClassNotFoundException e) {
            say("no such activity: " + component.getClassName());
        }
    }

    private boolean singleTask(Activity a) {
        try {
            return a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            say("service " + cls.getSimpleName());
            // Each started service is built anew, with onCreate and a fixed start id of 1, and is
            // never stopped or destroyed. Android would call onStartCommand on an instance that is
            // already running, without creating it again, and would count start ids up.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            say("no such service: " + intent.getComponent().getClassName());
        }
    }

    /** What a screen shows: its activity, title, tabs, list rows, web page and visible texts. */
    private static String describe(Activity a) {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(a.getClass().getSimpleName()).append('\n');
        walk(a.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void walk(View v, StringBuilder sb) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof BottomNavigationBar) {
            sb.append("   tabs: ").append(String.join(" | ", texts(v))).append('\n');
            return;
        }
        if (v instanceof RecyclerView) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                List<String> row = texts(g.getChildAt(i));
                if (!row.isEmpty()) {
                    sb.append("   row: ").append(String.join(" | ", row)).append('\n');
                }
            }
            return;
        }
        if (v instanceof WebView) {
            sb.append("   web: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                String name = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
                sb.append("   ").append("tv_title".equals(name) ? "title: " : "text: ").append(t).append('\n');
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), sb);
            }
        }
    }

    /** Shown and not scrolled or clipped off the screen. */
    private static boolean onScreen(View v) {
        return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static final long T0 = System.currentTimeMillis();

    private static void say(String line) {
        System.out.println("-- " + line + "  [" + (System.currentTimeMillis() - T0) + " ms]");
    }
}
