/*
 * Covers MainActivity's three-tab screen. The bottom bar, the view pager and the title stay in
 * step whichever one changes, and back returns to the first tab before it exits. A configuration
 * change reloads the app list and restarts the activity. Exiting goes through the rate prompt or,
 * once show_rate is false, the more-apps dialog.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.lock.reset.Prefs;

import com.a4u.applock.activity.MainActivity;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {

    @Test
    public void barAndPagerSwitchTabsAndTitlesTogether() {
        MainActivity main = start(MainActivity.class);
        assertEquals(3, main.navigationView.getChildCount());
        assertTrue(main.navigationView.getChildAt(0).isSelected());
        assertEquals(app.getString(R.string.applications), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        // The first item's icon and label fit in the bar.
        TextView item = (TextView) main.navigationView.getChildAt(0);
        // Top drawable height plus drawable padding plus text size gives the item's content
        // height, which must not exceed the bar's height.
        float content = item.getCompoundDrawables()[1].getBounds().height() + item.getCompoundDrawablePadding() + item.getTextSize();
        assertTrue(content <= main.navigationView.getHeight());

        // From bar to pager: a tab click moves the pager and retitles the activity.
        click(main.navigationView.getChildAt(1));
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(app.getString(R.string.profiles), main.getTitle().toString());
        assertTrue(main.navigationView.getChildAt(1).isSelected());
        assertFalse(main.navigationView.getChildAt(0).isSelected());

        // From pager to bar: moving the pager selects the matching tab and sets its title.
        main.viewPager.setCurrentItem(2);
        idle();
        assertTrue(main.navigationView.getChildAt(2).isSelected());
        assertEquals(app.getString(R.string.settings), main.getTitle().toString());

        // Back on a later tab returns to tab 0 instead of finishing.
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(app.getString(R.string.applications), main.getTitle().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void configurationChangeReloadsTheAppListThenRestarts() {
        MainActivity main = start(MainActivity.class);
        main.onConfigurationChanged(new android.content.res.Configuration(app.getResources().getConfiguration()));
        // The reload shows a loading dialog and schedules the list-load job with id 6794.
        assertTrue(main.loadingDialog.isShowing());
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        assertEquals(6794, jobs.getAllPendingJobs().get(0).getId());

        // The completion broadcast is sent directly instead of running the job. It dismisses the
        // dialog, finishes the activity and starts MainActivity again.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new android.content.Intent("com.a4u.applock.LOAD_APP_LIST_COMPLETED"));
        idle();
        assertFalse(main.loadingDialog.isShowing());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOnTheFirstTabAsksToRateThenExitFinishes() {
        MainActivity main = start(MainActivity.class);
        // A dialog may already be showing at start, so the prompt is told apart by identity.
        Dialog before = latestDialog();
        main.onBackPressed();
        Dialog prompt = latestDialog();
        assertNotSame(before, prompt);
        assertEquals(app.getString(R.string.rate_prompt), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Choosing the negative button exits without rating and finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterRatingBackGoesToTheMoreAppsDialogWhoseYesFinishes() {
        // With show_rate false, the rate prompt is skipped and back goes to the more-apps dialog,
        // which is built at start.
        Prefs.getInstance(app).putBoolean("show_rate", false);
        MainActivity main = start(MainActivity.class);
        assertTrue(main.moreAppsDialog != null);
        main.onBackPressed();
        Dialog moreApps = latestDialog();
        assertTrue(moreApps.isShowing());
        assertTrue(((androidx.recyclerview.widget.RecyclerView) moreApps.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        click(moreApps.findViewById(R.id.btn_yes));
        assertTrue(main.isFinishing());
    }
}
