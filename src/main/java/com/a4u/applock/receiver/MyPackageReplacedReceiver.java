/*
 * Runs the same startup pair as the boot receiver for any intent it gets: the app-list sync job is
 * queued, then the foreground lock service is started.
 */
package com.a4u.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.a4u.applock.service.LoadAppListService;
import com.a4u.applock.service.LockService;

public class MyPackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LoadAppListService.enqueue(context);
        LockService.startLockService(context);
    }
}
