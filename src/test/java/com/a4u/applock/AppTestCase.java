/*
 * Shared base for the app's Robolectric tests. Before each test it resets the process-wide state
 * that the app keeps in static fields. It also offers helpers that start screens, pump the main
 * looper, and feed clicks, popup picks and pattern strokes into views. Most helpers end by idling
 * the main looper, so posted work and AsyncTask results have landed before the test asserts.
 * Subclasses start a screen, send input with click() or draw(), then read the result from shadows
 * and the stored lock.
 */
package com.a4u.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.manager.InterstitialAdManager;
import app.feedback.FeedbackApi;
import app.lock.reset.EmailApiClient;
import app.lock.reset.LockDatabase;
import app.lock.reset.LockUtils;
import app.lock.reset.MailApiClient;
import app.lock.reset.MailClient;
import app.lock.reset.Prefs;

import com.a4u.patternlockview.PatternLockView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: a fresh application, the app's singletons cleared, and AsyncTasks run
 * in place so that idling the main looper delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // Static singletons and cached Retrofit clients outlive a test within the same JVM. Each
        // one is nulled so no state or context from an earlier test is reused, and tests may then
        // put in their own clients.
        Prefs.instance = null;
        LockDatabase.instance = null;
        LockUtils.runningActivities.clear();
        InterstitialAdManager.lastShownTime = 0;
        c.e.d.s.i.instance = null;
        EmailApiClient.retrofit = null;
        MailApiClient.retrofit = null;
        MailClient.retrofit = null;
        FeedbackApi.retrofit = null;
        // Runs each AsyncTask's background work synchronously on the calling thread. Only delivery
        // of the result stays queued on the main looper, and idle() drains it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // JobIntentService keeps each service's job scheduler from the first context it saw.
            java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            // The field is private and static, hence setAccessible and get(null). Without clearing
            // it, a later test would enqueue work through an earlier test's application.
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of silently keeping stale enqueuers.
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        // Runs every main-looper task that is due now without moving the clock, so delayed posts
        // stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the looper clock by millis and runs whatever comes due on the way. This is how
        // the tests let delayed steps such as a 600 ms tip restore fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (background work may still run). */
    protected static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit is wall-clock time, not looper time, because the condition may wait
        // on real threads such as network calls. Each round sleeps 20 ms to let those threads
        // progress, then idles to deliver their posted callbacks.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            idle();
        }
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() runs the activity through create, start, resume and its post steps and makes the
        // window visible. The idle afterwards flushes work the screen posted while starting.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    protected Intent nextStarted() {
        // Pops the next activity start recorded since the last call, or returns null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        // performClick runs the click listener at once, and the idle then delivers whatever the
        // listener posted.
        view.performClick();
        idle();
    }

    /** Lays the list out large enough to show every row, and returns the row at position. */
    protected static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs. The fixed 1000 by 2000 layout then makes the
        // RecyclerView bind rows, so the position has a holder. Without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Picks the item with the given title in the popup menu shown last. */
    protected static void clickPopupItem(android.content.Context context, String title) {
        // A popup lives in its own window, so its list is found among the window manager's root
        // views rather than inside the activity's hierarchy.
        org.robolectric.shadows.ShadowWindowManagerImpl windowManager =
                org.robolectric.shadow.api.Shadow.extract(context.getSystemService(android.content.Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        android.widget.ListView list = null;
        // Searches the windows from the newest down and stops at the first root that holds a
        // ListView, so the popup shown last wins.
        for (int i = views.size() - 1; list == null; i--) {
            list = findList(views.get(i));
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles must match exactly. The first match is clicked through the list as a tap
            // would be, and any later duplicates are ignored.
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static android.widget.ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the subtree holds
        // none.
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Installs a launchable app with the given label. */
    protected void installApp(String packageName, String label) {
        // Registers a bare package, then a launcher activity named after the package plus ".Main"
        // with MAIN, LAUNCHER and DEFAULT, so launcher queries list it. For example,
        // installApp("x.y", "Y") adds the activity x.y/x.y.Main.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Dots by index: column index % 3, row index / 3. */
    protected static List<Point> dots(int... indices) {
        List<Point> points = new ArrayList<>();
        for (int index : indices) {
            // Reads the 3 by 3 grid row by row. For example, index 5 gives Point(2, 1), the last
            // column of the middle row.
            points.add(new Point(index % 3, index / 3));
        }
        return points;
    }

    /** Draws the dots on the view with a finger: down on the first, moves through all, up. */
    protected static void draw(PatternLockView view, int... indices) {
        // Each dot is touched at the centre of its cell. In a 300 by 300 view the cell is 100, so
        // index 5 lands at x = 250 and y = 150. The view must already be laid out; otherwise its
        // size is zero and every touch lands at the origin.
        float cell = view.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < indices.length; i++) {
            float x = (indices[i] % 3 + 0.5f) * cell;
            float y = (indices[i] / 3 + 0.5f) * (view.getHeight() / 3f);
            // Event times rise by 1 ms per point, keeping the moves in order. The final UP repeats
            // the last point one step later, so the stroke ends on that dot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == indices.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }
}
