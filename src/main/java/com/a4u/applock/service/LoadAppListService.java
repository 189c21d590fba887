/*
 * Background job that rebuilds the lock database from the launcher activities, leaving out this
 * app's own package. On the first run, tracked by the lock_is_init_db preference, every launchable
 * package is inserted as unlocked. Later runs delete stale entries, update changed labels and
 * insert newly seen packages as unlocked. Either way a LOAD_APP_LIST_COMPLETED local broadcast
 * follows so listeners can reload.
 */
package com.a4u.applock.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lock.reset.LockDatabase;
import app.lock.reset.LockUtils;
import app.lock.reset.PackageFlags;
import app.lock.reset.Prefs;

import com.a4u.applock.model.LockInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadAppListService extends JobIntentService {
    /**
     * Set in onCreate, which runs before onHandleWork, so the work method can rely on it.
     */
    public PackageManager packageManager;

    public static void enqueue(Context context) {
        // JobIntentService requires the same job ID on every enqueue for this class; the
        // application context is used so any caller's context works.
        enqueueWork(context.getApplicationContext(), LoadAppListService.class, 6794, new Intent());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageManager = getPackageManager();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        // Iterates backwards so that removing by index does not shift items not yet visited.
        for (int i = resolveInfoList.size() - 1; i >= 0; i--) {
            if (resolveInfoList.get(i).activityInfo.packageName.equals("com.a4u.applock"))
                resolveInfoList.remove(i);
        }
        // The flag is set only at the end of the first-run branch, so a fresh install takes the
        // else branch once.
        if (Prefs.getInstance(this).getBoolean("lock_is_init_db")) {
            List<LockInfo> listInBg = LockDatabase.getInstance(this).getAllLockInfo();
            List<LockInfo> listNeedDelete = new ArrayList<>();
            List<LockInfo> listNeedInsert = new ArrayList<>();
            // Entries whose package no longer has a launcher activity are gathered for one batch
            // delete and dropped from listInBg, leaving only live entries for the label pass.
            for (int i = listInBg.size() - 1; i >= 0; i--) {
                if (!LockUtils.hasResolvedPackage(resolveInfoList, listInBg.get(i).getPackageName())) {
                    listNeedDelete.add(listInBg.get(i));
                    listInBg.remove(i);
                }
            }
            LockDatabase.getInstance(this).deleteLockInfoList(listNeedDelete);
            Iterator<LockInfo> listIterator = listInBg.iterator();
            while (listIterator.hasNext()) {
                LockInfo lockInfo = listIterator.next();
                try {
                    String realAppName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(lockInfo.getPackageName(), PackageFlags.FLAGS)).toString();
                    if (!realAppName.equals(lockInfo.getAppName())) {
                        lockInfo.setAppName(realAppName);
                        LockDatabase.getInstance(this).updateLockInfo(lockInfo);
                    }
                } catch (Exception e) {
                    LockDatabase.getInstance(this).deleteLockInfo(lockInfo);
                    listIterator.remove();
                }
            }
            try {
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    // A package can own several launcher activities, so it is checked against both
                    // the stored list and the pending inserts; e.g. two launcher entries for one
                    // package give one LockInfo.
                    if (!LockUtils.containsLockedPackage(listInBg, resolveInfo.activityInfo.packageName)
                            && !LockUtils.containsLockedPackage(listNeedInsert, resolveInfo.activityInfo.packageName)) {
                        LockInfo info = new LockInfo(resolveInfo.activityInfo.packageName);
                        info.setLocked(false);
                        info.setAppName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageFlags.FLAGS)).toString());
                        listNeedInsert.add(info);
                    }
                }
                LockDatabase.getInstance(this).insertLockInfoList(listNeedInsert);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                List<LockInfo> listInBg = new ArrayList<>();
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    if (!LockUtils.containsLockedPackage(listInBg, resolveInfo.activityInfo.packageName)) {
                        LockInfo info = new LockInfo(resolveInfo.activityInfo.packageName);
                        info.setLocked(false);
                        info.setAppName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageFlags.FLAGS)).toString());
                        listInBg.add(info);
                    }
                }
                LockDatabase.getInstance(this).insertLockInfoList(listInBg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when the insert failed, since the catch only logs; later runs then take the
            // diff branch.
            Prefs.getInstance(this).putBoolean("lock_is_init_db", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.a4u.applock.LOAD_APP_LIST_COMPLETED"));
    }
}
