/*
 * Drives the lock service, the receivers that start it and the prompt for newly installed apps
 * under Robolectric. The first test lets the monitoring loop find a locked package in the usage
 * events and collects the unlock screen it starts. It then stops the loop by clearing screenOn.
 * The other tests send broadcasts and follow the stored rows and started activities. storeLocked
 * writes a locked row straight into the database, so no app-list load is needed.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.lock.reset.LockDatabase;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.activity.NewAppInstallLocker;
import com.a4u.applock.activity.PatternUnlock;
import com.a4u.applock.activity.PinUnlock;
import com.a4u.applock.model.LockInfo;
import com.a4u.applock.receiver.AppLockDeviceAdminReceiver;
import com.a4u.applock.receiver.BootBroadcastReceiver;
import com.a4u.applock.receiver.MyPackageReplacedReceiver;
import com.a4u.applock.service.LockService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The lock service, the receivers that start it, and the prompt for newly installed apps. */
public class LockServiceTest extends AppTestCase {

    private void storeLocked(String packageName) {
        LockInfo info = new LockInfo(packageName);
        info.setAppName(packageName);
        info.setLocked(true);
        LockDatabase.getInstance(app).insertLockInfo(info);
    }

    @Test
    public void lockedAppInTheForegroundGetsTheUnlockScreenAndScreenOffForgetsTheLastApp() throws Exception {
        // With a saved gesture and the default theme pref, the service starts PatternUnlock.
        // Setting the theme to "1" below switches it to PinUnlock.
        LockUtils.saveGesture(app, dots(0, 1, 2));
        storeLocked("com.example.mail");
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A foreground event one second old makes the mail package the app in front.
        shadowOf(usage).addEvent("com.example.mail", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        LockService service = Robolectric.buildService(LockService.class).create().get();
        // The unlock screen appears only after a delay, so the loop below polls the
        // started-activity queue for up to 10 seconds.
        service.onStartCommand(null, 0, 1);
        Intent lock;
        long end = System.currentTimeMillis() + 10000;
        while ((lock = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The app still reads as in front until the lock screen shows: the loop waits, not relaunches.
        Thread.sleep(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Clearing screenOn ends monitoring, and the test waits until the monitoring flag reads
        // false.
        service.screenOn = false;
        waitUntil(() -> !service.monitoring);
        assertNotNull(lock);
        assertEquals(PatternUnlock.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.mail", lock.getStringExtra("lock_package_name"));
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Prefs.getInstance(app).putString(app.getString(R.string.key_theme), "1");
        service.showLockScreen("com.example.mail");
        Intent pin;
        // Skips any PatternUnlock starts still queued. If the queue empties before a PinUnlock
        // appears, pin is null and the next assert fails.
        while ((pin = shadowOf(app).getNextStartedActivity()) != null && !pin.getComponent().getClassName().equals(PinUnlock.class.getName())) {
            assertEquals(PatternUnlock.class.getName(), pin.getComponent().getClassName());
        }
        assertNotNull(pin);

        service.screenOn = true;
        LockUtils.saveLastLoadPackage(app, "com.example.mail");
        // Screen off clears the last loaded package and sets screenOn to false.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("", Prefs.getInstance(app).getString("last_load_package_name"));
        assertFalse(service.screenOn);
        service.onDestroy();
    }

    @Test
    public void installedUnknownAppIsStoredAndYesLocksIt() {
        installApp("com.example.chat", "Chat");
        LockService service = Robolectric.buildService(LockService.class).create().get();
        // The package URI carries the name the service reads, and the installed label becomes the
        // stored app name.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        idle();
        // The service is destroyed before the checks, because idle has already let it handle the
        // broadcast.
        service.onDestroy();

        LockInfo stored = LockDatabase.getInstance(app).getLockInfo("com.example.chat");
        assertEquals("Chat", stored.getAppName());
        assertFalse(stored.isLocked());
        Intent ask = nextStarted();
        assertEquals(NewAppInstallLocker.class.getName(), ask.getComponent().getClassName());

        NewAppInstallLocker locker = start(NewAppInstallLocker.class, ask);
        // The prompt names the app by its label.
        assertEquals("Do you want to lock the newly installed app Chat?", text(latestDialog().getWindow().getDecorView(), android.R.id.message));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(LockDatabase.getInstance(app).isPackageLocked("com.example.chat"));
        assertTrue(locker.isFinishing());
    }

    @Test
    public void bootAndReplacedPackageStartTheServiceAndTheListLoad() {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (android.content.BroadcastReceiver receiver : new android.content.BroadcastReceiver[]{
                new BootBroadcastReceiver(), new MyPackageReplacedReceiver()}) {
            // The queue is cleared for each receiver, so the count of one below belongs to that
            // receiver alone.
            jobs.cancelAll();
            receiver.onReceive(app, new Intent());
            // Each receiver both starts LockService directly and schedules one job with id 6794.
            assertEquals(new ComponentName(app, LockService.class), shadowOf(app).getNextStartedService().getComponent());
            assertEquals(1, jobs.getAllPendingJobs().size());
            assertEquals(6794, jobs.getAllPendingJobs().get(0).getId());
        }
        // Asking to disable device admin returns the disabled-status string as the warning.
        assertEquals(app.getString(R.string.admin_receiver_status_disabled),
                new AppLockDeviceAdminReceiver().onDisableRequested(app, new Intent()).toString());
    }
}
