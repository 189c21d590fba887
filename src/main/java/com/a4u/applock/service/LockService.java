/*
 * Foreground service that watches which app is in front and opens a lock screen over locked apps.
 * onStartCommand starts one polling thread, guarded by the monitoring flag; the thread runs while
 * screenOn is true and clears the flag on exit. Screen-off stops the loop, and screen-on restarts
 * it through startLockService. The preference last_load_package_name, only read and removed here,
 * names a package the loop does not lock; it is cleared when a different app comes to the front or
 * the screen turns off.
 */
package com.a4u.applock.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.lock.reset.LockDatabase;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.R;
import com.a4u.applock.activity.PatternUnlock;
import com.a4u.applock.activity.PinUnlock;
import com.a4u.applock.activity.Splash;
import com.a4u.applock.receiver.PackageAddedReceiver;
import com.a4u.applock.receiver.ScreenOnOfReceiver;

import java.util.List;

public class LockService extends Service {
    public ActivityManager activityManager;
    /**
     * Written on the main thread by the receivers, onCreate and onDestroy, and read by the polling
     * thread as its loop condition.
     */
    public boolean screenOn = false;
    /**
     * Keeps onStartCommand from starting a second thread while one runs; set before the thread
     * starts and cleared by the thread when its loop ends.
     */
    public volatile boolean monitoring = false;
    public final ScreenOnOfReceiver screenReceiver = new ScreenOnOfReceiver() {
        @Override
        public void onScreenOff(Context context) {
            // With the stored package cleared, whichever locked app is in front after wake-up is
            // locked again, even the one left open.
            Prefs.getInstance(context).remove("last_load_package_name");
            screenOn = false;
            LockUtils.finishAllActivities();
        }

        @Override
        public void onScreenOn(Context context) {
            screenOn = true;
            // The restart reaches onStartCommand, which starts a new thread only if the old loop
            // has already exited and cleared monitoring.
            LockService.startLockService(context);
        }
    };
    public final PackageAddedReceiver packageReceiver = new PackageAddedReceiver();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Polls the foreground app while the screen is on and shows the lock screen for locked apps
    private void monitorLoop() {
        while (screenOn) {
            String currentPackage = getForegroundPackage();
            String lastPackage = Prefs.getInstance(this).getString("last_load_package_name");
            if (!TextUtils.isEmpty(currentPackage) && !"com.a4u.applock".equals(currentPackage)) {
                // Installer and permission-controller screens neither finish activities nor clear
                // the stored package, so bringing them to the front leaves it in place.
                if (!currentPackage.endsWith(".packageinstaller") && !currentPackage.endsWith(".android.permissioncontroller")) {
                    if (TextUtils.isEmpty(lastPackage)) {
                        LockUtils.finishAllActivities();
                    } else if (!lastPackage.equals(currentPackage)) {
                        Prefs.getInstance(this).remove("last_load_package_name");
                    }
                }
                // Locks only when a gesture or passcode is set, the app is not the home launcher,
                // it is marked locked, and it is not the stored package. The loop then sleeps, as
                // the app reads as in front until the lock screen shows.
                if ((LockUtils.hasGesture(this) || LockUtils.hasPasscode(this)) && !isHomeLauncher(currentPackage) && LockDatabase.getInstance(this).isPackageLocked(currentPackage) && !lastPackage.equals(currentPackage)) {
                    showLockScreen(currentPackage);
                }
            }
            try {
                // Polls about five times a second; an interrupt is only logged and does not end
                // the loop.
                Thread.sleep(210L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        monitoring = false;
    }

    public static void startLockService(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, LockService.class));
    }

    public String getForegroundPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            return runningTaskInfos != null && !runningTaskInfos.isEmpty() ? runningTaskInfos.get(0).topActivity.getPackageName() : "";
        }
        String foregroundProcess = "";
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        UsageEvents.Event event = new UsageEvents.Event();
        // Scans the last 10 seconds (1000 * 10 ms) and keeps the package of the latest
        // MOVE_TO_FOREGROUND event; with none in that window the empty string is returned, which
        // the loop skips.
        UsageEvents usageEvents = usageStatsManager.queryEvents(time - 1000 * 10, time);
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                foregroundProcess = event.getPackageName();
        }
        return foregroundProcess;
    }

    public final boolean isHomeLauncher(String packageName) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the default home activity on each call, so a change of launcher is picked up.
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && packageName.equals(resolveInfo.activityInfo.packageName);
    }

    public final void showLockScreen(String lockedApp) {
        LockUtils.finishAllActivities();
        // The theme preference picks the lock screen: the value 1 opens PinUnlock, anything else,
        // including the default "0", opens PatternUnlock; a non-numeric value makes parseInt
        // throw.
        Intent lockScreenIntent = new Intent(this, Integer.parseInt(Prefs.getInstance(this).getStringWithDefault(getString(R.string.key_theme), "0")) == 1 ? PinUnlock.class : PatternUnlock.class);
        lockScreenIntent.putExtra("lock_package_name", lockedApp);
        // NEW_TASK is needed to start an activity from a service context.
        lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockScreenIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Set before any thread starts so the first polling thread enters its loop.
        screenOn = true;
        screenReceiver.register(this);
        // Channels exist only from Android O on; the package receiver is registered in the same
        // branch and unregistered under the same check in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "com.a4u.applock.channel";
            NotificationChannel channel = new NotificationChannel(channelID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.protect_your_privacy));
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            packageReceiver.register(this);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Splash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK), 0);
        String channelID = "com.a4u.applock.channel";
        Notification notification = new NotificationCompat.Builder(this, channelID)
                .setContentIntent(pendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.protect_your_privacy))
                .setSmallIcon(R.drawable.ic_lock)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build();
        // Must be called soon after startForegroundService, which startLockService uses, or the
        // system stops the app.
        startForeground(13, notification);
    }

    @Override
    public void onDestroy() {
        // The polling loop ends at its next check of this flag.
        screenOn = false;
        screenReceiver.unregister(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            packageReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!monitoring) {
            monitoring = true;
            new Thread(this::monitorLoop).start();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
