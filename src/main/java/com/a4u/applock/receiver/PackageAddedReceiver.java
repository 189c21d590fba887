/*
 * Keeps the lock database in step with package installs and removals reported by the system. A
 * removal deletes the package's stored entry, unless the package is only being replaced, and sends
 * APP_REMOVED locally. An install of a launchable app either stores a new entry and opens the
 * new-app prompt with it, or refreshes an existing entry's label and sends APP_INSTALLED locally.
 * The receiver is registered at runtime, so register and unregister must be paired on the same
 * context.
 */
package com.a4u.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lock.reset.LockDatabase;
import app.lock.reset.PackageFlags;

import com.a4u.applock.activity.NewAppInstallLocker;
import com.a4u.applock.model.LockInfo;

public class PackageAddedReceiver extends BroadcastReceiver {
    /**
     * The "package" data scheme is needed because ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED
     * intents carry package: URIs. Without it the filter never matches.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Must follow register on the same context; unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null)
            return;
        // For package: URIs the scheme-specific part is the package name, e.g.
        // package:com.example.app gives com.example.app.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName))
            return;
        PackageManager packageManager = context.getPackageManager();
        // Looked up before branching because both the removal and the install paths need to know
        // whether an entry already exists.
        LockInfo lockInfo = LockDatabase.getInstance(context).getLockInfo(packageName);
        // A removed package (not one being replaced) loses its entry, and listeners are told.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (lockInfo != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                LockDatabase.getInstance(context).deleteLockInfo(lockInfo);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.a4u.applock.APP_REMOVED").putExtra("lock_info", lockInfo));
            }
            return;
        }
        // Packages with no launch intent are ignored: nothing is stored and nothing is broadcast
        // for them.
        Intent launchableIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchableIntent != null) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, PackageFlags.FLAGS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A failed lookup is only logged, so applicationInfo stays null and the install is
            // skipped.
            if (applicationInfo != null) {
                packageManager.getApplicationIcon(applicationInfo);
                String appName = packageManager.getApplicationLabel(applicationInfo).toString();
                // On first sight the entry is stored before the prompt activity gets it; NEW_TASK
                // is required because a receiver's context is not an activity.
                if (lockInfo == null) {
                    lockInfo = new LockInfo(packageName);
                    lockInfo.setAppName(appName);
                    lockInfo.setAppInfo(applicationInfo);
                    LockDatabase.getInstance(context).insertLockInfo(lockInfo);
                    context.startActivity(new Intent(context, NewAppInstallLocker.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("lock_info", lockInfo));
                } else {
                    // An existing entry keeps all its other fields; only a changed label is
                    // written back.
                    if (!lockInfo.getAppName().equals(appName)) {
                        lockInfo.setAppName(appName);
                        LockDatabase.getInstance(context).updateLockInfo(lockInfo);
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.a4u.applock.APP_INSTALLED").putExtra("lock_info", lockInfo));
                }
            }
        }
    }
}
