/*
 * Shows the permission layout in a dialog and finishes the activity when that dialog goes away,
 * whether through its OK button, the 3-second timer or any other dismissal. The dismiss listener
 * clears the handler's pending messages so the timed dismiss cannot run after the activity has
 * finished.
 */
package com.a4u.applock.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.a4u.applock.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PermissionDialog extends BaseActivity {
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_permission)
                .setOnDismissListener(this::cancelAndFinish)
                .show();
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());

        // Close the dialog automatically after a few seconds
        handler.postDelayed(dialog::dismiss, 3000);
    }

    private void cancelAndFinish(DialogInterface dialog) {
        handler.removeCallbacksAndMessages(null);
        finish();
    }
}
