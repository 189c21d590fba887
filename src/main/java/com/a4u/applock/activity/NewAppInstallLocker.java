/*
 * Asks in a non-cancelable dialog whether to lock a newly installed app, passed in the lock_info
 * extra. Yes marks the LockInfo locked and saves it to the lock database. On any dismissal, yes or
 * no, a local APP_INSTALLED broadcast carries the LockInfo and the activity finishes.
 */
package com.a4u.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lock.reset.LockDatabase;

import com.a4u.applock.R;
import com.a4u.applock.model.LockInfo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

public class NewAppInstallLocker extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present, because its app name goes straight into the question: the
        // msg_lock_new_app text, a space, the name, and a question mark.
        LockInfo lockInfo = getIntent().getParcelableExtra("lock_info");
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.confirm)
                .setMessage(String.format(Locale.getDefault(), "%s %s?", getString(R.string.msg_lock_new_app), lockInfo.getAppName()))
                .setPositiveButton(R.string.yes, (dialog, which) -> lockAndSave(lockInfo, dialog, which))
                .setNegativeButton(R.string.no, null)
                .setOnDismissListener(dialog -> notifyAppInstalled(lockInfo, dialog))
                .setCancelable(false)
                .show();
    }

    /**
     * Runs before the dismiss listener, so the broadcast sent there already carries the LockInfo
     * marked as locked.
     */
    private void lockAndSave(LockInfo lockInfo, DialogInterface dialog, int which) {
        lockInfo.setLocked(true);
        LockDatabase.getInstance(this).updateLockInfo(lockInfo);
    }

    private void notifyAppInstalled(LockInfo lockInfo, DialogInterface dialog) {
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.a4u.applock.APP_INSTALLED")
                        .putExtra("lock_info", lockInfo));
        finish();
    }
}
