/*
 * For any intent it receives, queues the app-list sync job and then starts the foreground lock
 * service, so locking resumes without opening the app.
 */
package com.a4u.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.a4u.applock.service.LoadAppListService;
import com.a4u.applock.service.LockService;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LoadAppListService.enqueue(context);
        LockService.startLockService(context);
    }
}
