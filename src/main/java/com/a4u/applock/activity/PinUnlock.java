/*
 * Shows a four-digit PIN lock screen for the package named in the "lock_package_name" extra, with
 * that app's label and icon, the saved wallpaper and optional fingerprint unlock. DialpadView
 * reports digits and backspace to this activity, which fills enteredPin and mirrors its length in
 * PasscodeView. The fourth digit triggers LockUtils.verifyPasscode. A correct PIN and a
 * fingerprint success from the FingerprintActivity callbacks both end in unlockAndFinish. A wrong
 * PIN shows an error, schedules a reset after 500 ms and counts toward a forgot-password offer at
 * the fifth failure, while back navigation goes through LockUtils.goHome instead of closing the
 * screen.
 */
package com.a4u.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.lock.reset.LockUtils;
import app.lock.reset.PackageFlags;
import app.lock.reset.Prefs;
import com.bumptech.glide.Glide;

import com.a4u.applock.R;
import com.a4u.applock.widget.DialpadView;
import com.a4u.applock.widget.PasscodeView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PinUnlock extends FingerprintActivity implements DialpadView.OnButtonClickListener {

    private String lockPackageName;
    /**
     * Digits typed so far, at most four; resetPasscodeRunnable replaces it with a new empty
     * builder rather than clearing it.
     */
    private StringBuilder enteredPin = new StringBuilder();
    /**
     * Counts wrong four-digit entries since launch or since the forgot-password dialog was last
     * dismissed; the dialog appears when this reaches exactly 5.
     */
    private int failedAttempts;

    private PasscodeView passcodeView;
    private DialpadView dialpadView;
    private TextView tipText;
    private ImageView fingerprintIcon;
    /**
     * Label of the locked app, or null if the package lookup failed; every place that sets the tip
     * falls back to app_name when this is empty.
     */
    private String appLabel;

    /**
     * Created during construction on the main thread, so the posted passcode reset runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Runs 500 ms after a wrong PIN; until then enteredPin still holds four digits, so
     * onNumberSelected ignores further digits and the error text stays visible.
     */
    private final Runnable resetPasscodeRunnable = new Runnable() {
        @Override
        public void run() {
            enteredPin = new StringBuilder();
            passcodeView.setSelectedCount(0);
            dialpadView.setBackspaceVisible(false);
            tipText.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
        }
    };
    /**
     * Restores the app label after a fingerprint event; it is posted on fingerprintIcon so each
     * new event can cancel and re-post it.
     */
    private final Runnable resetTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipText.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
        }
    };

    /**
     * Does not call super, so back never simply finishes this screen; the on-screen back button
     * routes here too.
     */
    @Override
    public void onBackPressed() {
        LockUtils.goHome(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pin);
        ImageView background = findViewById(R.id.iv_lock_bg);
        fingerprintIcon = findViewById(R.id.iv_fingerprint);
        ImageButton moreButton = findViewById(R.id.btn_more);
        tipText = findViewById(R.id.tv_lock_tip);
        ImageView lockIcon = findViewById(R.id.lock_icon);
        passcodeView = findViewById(R.id.passcode_view);
        dialpadView = findViewById(R.id.dialpad_view);
        // actions
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        moreButton.setOnClickListener(this::showMoreMenu);

        // background image
        Glide.with(this).load(LockUtils.getWallpaperUri(this))
                .placeholder(R.drawable.lock_bg_1).into(background);

        Intent intent = getIntent();
        lockPackageName = intent.getStringExtra("lock_package_name");
        dialpadView.setOnButtonClickListener(this);

        // fingerprint
        fingerprintIcon.setVisibility(Prefs.getInstance(this)
                .getBooleanWithDefault(getString(R.string.key_lock_fingerprint), true)
                && isFingerprintAvailable() ? View.VISIBLE : View.GONE);

        // more action
        moreButton.setVisibility(View.VISIBLE);

        // label & icon
        try {
            PackageManager pm = getPackageManager();
            // If this lookup throws, the exception is only printed, appLabel stays null and
            // lockIcon keeps its layout image, so the tip shows app_name.
            ApplicationInfo appInfo = pm.getApplicationInfo(lockPackageName, PackageFlags.FLAGS);
            if (appInfo != null) {
                appLabel = pm.getApplicationLabel(appInfo).toString();
                lockIcon.setImageDrawable(pm.getApplicationIcon(appInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tipText.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
    }


    /**
     * Shared end point for PIN and fingerprint success: it stops fingerprint listening first,
     * records lockPackageName through LockUtils, then closes the activity.
     */
    public final void unlockAndFinish() {
        cancelFingerprint();
        // remember the unlocked package, then close the lock screen
        LockUtils.saveLastLoadPackage(this, lockPackageName);
        finish();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onNumberSelected(int number) {
        // Digits past the fourth are dropped; e.g. after 1, 2, 3, 4 a fifth press changes nothing
        // until the reset runnable empties the builder.
        if (enteredPin.length() < 4) {
            enteredPin.append(number);
            passcodeView.setSelectedCount(enteredPin.length());
            if (enteredPin.length() == 4) {
                // Verification happens only when the fourth digit lands, so no submit button is
                // needed.
                if (LockUtils.verifyPasscode(this, enteredPin.toString())) {
                    // succeeded
                    unlockAndFinish();
                } else {
                    tipText.setText(R.string.lock_need_to_unlock_wrong);
                    handler.postDelayed(resetPasscodeRunnable, 500);
                    // failed, offer a password reset after five wrong attempts
                    failedAttempts++;
                    // Checked with ==; dismissing the dialog in any way resets the count to 0, so
                    // each further run of five wrong PINs offers it again.
                    if (failedAttempts == 5) {
                        // confirm to forgot password
                        new MaterialAlertDialogBuilder(this)
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.msg_forgot_password)
                                .setPositiveButton(R.string.yes, this::goToForgotPassword)
                                .setNegativeButton(R.string.no, null)
                                .setOnDismissListener(this::resetFailedAttempts)
                                .show();
                    }
                }
            }
        }
        // Runs after every press, including ignored ones, so backspace is visible exactly while at
        // least one digit is entered.
        dialpadView.setBackspaceVisible(enteredPin.length() > 0);
    }

    private void goToForgotPassword(DialogInterface dialog, int which) {
        startActivity(new Intent(this, ForgotPassword.class));
    }

    /**
     * Used as the dismiss listener, so the count restarts whether the user chose yes, no or closed
     * the dialog otherwise.
     */
    private void resetFailedAttempts(DialogInterface dialog) {
        failedAttempts = 0;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onBackspace() {
        // Guarded so backspace on an empty entry changes nothing.
        if (enteredPin.length() > 0) {
            enteredPin.deleteCharAt(enteredPin.length() - 1);
            passcodeView.setSelectedCount(enteredPin.length());
        }
        dialpadView.setBackspaceVisible(enteredPin.length() > 0);
    }

    private void showMoreMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.inflate(R.menu.unlock_popup);
        menu.setOnMenuItemClickListener(this::handleMenuItem);
        menu.show();
    }

    /**
     * Returns true only for the forgot-password item, so any other item is reported as unhandled.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_forgot_password) {
            startActivity(new Intent(this, ForgotPassword.class));
            return true;
        }
        return false;
    }

    /**
     * Fingerprint cannot be used: the message is shown, the label comes back after 500 ms and the
     * icon is hidden; nothing here shows it again.
     */
    @Override
    public void onAuthError() {
        tipText.setText(R.string.fingerprint_cannot_be_used);
        // Removing before posting keeps a single pending restore, so repeated events bring the
        // label back 500 ms after the latest one.
        fingerprintIcon.removeCallbacks(resetTipRunnable);
        fingerprintIcon.postDelayed(resetTipRunnable, 500);
        fingerprintIcon.setVisibility(View.GONE);
    }

    /**
     * Leaves tipText untouched and only reschedules the label restore 500 ms out.
     */
    @Override
    public void onAuthFailed() {
        fingerprintIcon.removeCallbacks(resetTipRunnable);
        fingerprintIcon.postDelayed(resetTipRunnable, 500);
    }

    @Override
    public void onAuthSucceeded() {
        unlockAndFinish();
    }
}
