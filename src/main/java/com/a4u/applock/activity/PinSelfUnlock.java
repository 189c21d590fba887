/*
 * Lock screen that guards the app's own main screen with a four-digit PIN entered on a dialpad, or
 * with a fingerprint. Digits collect in enteredPin while the passcode dots mirror its length. At
 * four digits the PIN is checked, and a mismatch shows an error and clears the entry after 500 ms
 * through the handler. The fifth failure in a row offers ForgotPassword, and dismissing the offer
 * restarts the count. A correct PIN or fingerprint stops fingerprint listening, opens MainActivity
 * and finishes.
 */
package com.a4u.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;
import com.bumptech.glide.Glide;

import com.a4u.applock.R;
import com.a4u.applock.widget.DialpadView;
import com.a4u.applock.widget.PasscodeView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PinSelfUnlock extends FingerprintActivity implements DialpadView.OnButtonClickListener {
    public TextView tipText;
    public ImageView fingerprintIcon;
    public PasscodeView passcodeView;
    public DialpadView dialpadView;

    /**
     * Holds at most four digits; input is ignored once four are entered, until
     * resetPasscodeRunnable replaces it with an empty builder.
     */
    public StringBuilder enteredPin = new StringBuilder();
    /**
     * Wrong PINs since the last reset; only the exact value 5 opens the forgot-password offer.
     */
    public int failedAttempts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pin);

        ImageView backgroundView = findViewById(R.id.iv_lock_bg);
        fingerprintIcon = findViewById(R.id.iv_fingerprint);
        ImageButton moreButton = findViewById(R.id.btn_more);
        tipText = findViewById(R.id.tv_lock_tip);
        passcodeView = findViewById(R.id.passcode_view);
        dialpadView = findViewById(R.id.dialpad_view);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        moreButton.setOnClickListener(this::showMoreMenu);

        Glide.with(this).load(LockUtils.getWallpaperUri(this))
                .placeholder(R.drawable.lock_bg_1).into(backgroundView);

        dialpadView.setOnButtonClickListener(this);
        tipText.setText(R.string.lockscreen_access_pin_start);

        fingerprintIcon.setVisibility(Prefs.getInstance(this)
                .getBooleanWithDefault(getString(R.string.key_lock_fingerprint), true)
                        && isFingerprintAvailable()
                ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthError() {
        tipText.setText(R.string.fingerprint_cannot_be_used);
        // Removing before posting keeps a single pending tip reset, so repeated errors restart the
        // 500 ms wait.
        fingerprintIcon.removeCallbacks(resetTipRunnable);
        fingerprintIcon.postDelayed(resetTipRunnable, 500);
        fingerprintIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAuthSucceeded() {
        unlockAndOpenMain();
    }

    @Override
    public void onAuthFailed() {
        fingerprintIcon.removeCallbacks(resetTipRunnable);
        fingerprintIcon.postDelayed(resetTipRunnable, 500);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Dialpad reset events are ignored here; clearing is done by resetPasscodeRunnable.
     */
    @Override
    public void onReset() {
    }

    @Override
    public void onNumberSelected(int number) {
        // For example, pressing 1, 2, 3, 4 gives lengths 1 to 4, and only the fourth press runs
        // verification; a fifth press before the reset changes nothing except the backspace
        // visibility.
        if (enteredPin.length() < 4) {
            enteredPin.append(number);
            passcodeView.setSelectedCount(enteredPin.length());

            if (enteredPin.length() == 4) {
                if (!LockUtils.verifyPasscode(PinSelfUnlock.this, enteredPin.toString())) {
                    tipText.setText(R.string.lock_need_to_unlock_wrong);
                    // The wrong dots stay visible for 500 ms before the entry is cleared.
                    handler.postDelayed(resetPasscodeRunnable, 500);

                    failedAttempts += 1;
                    // Only the fifth failure opens the offer; dismissing it sets the count back to
                    // 0.
                    if (failedAttempts == 5) {
                        new MaterialAlertDialogBuilder(this)
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.msg_forgot_password)
                                .setPositiveButton(R.string.yes, this::goToForgotPassword)
                                .setNegativeButton(R.string.no, null)
                                .setOnDismissListener(this::resetFailedAttempts)
                                .show();
                    }
                } else {
                    unlockAndOpenMain();
                }
            }
        }

        // Backspace is shown only while there is a digit to delete.
        dialpadView.setBackspaceVisible(enteredPin.length() > 0);
    }

    @Override
    public void onBackspace() {
        // Backspace on an empty entry does nothing beyond hiding the backspace button.
        if (enteredPin.length() > 0) {
            enteredPin.deleteCharAt(enteredPin.length() - 1);
            passcodeView.setSelectedCount(enteredPin.length());
        }

        dialpadView.setBackspaceVisible(enteredPin.length() > 0);
    }

    /**
     * Field initializers run when the instance is created, so this handler exists before any
     * dialpad callback posts to it.
     */
    public final Handler handler = new Handler();

    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.action_forgot_password) {
            startActivity(new Intent(this, ForgotPassword.class));
            return true;
        }
        return false;
    }

    private void showMoreMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.inflate(R.menu.unlock_popup);
        menu.setOnMenuItemClickListener(this::handleMenuItem);
        menu.show();
    }

    // Clears the wrong PIN and restores the start tip
    public final Runnable resetPasscodeRunnable = new Runnable() {
        @Override
        public void run() {
            enteredPin = new StringBuilder();
            passcodeView.setSelectedCount(0);
            dialpadView.setBackspaceVisible(false);
            tipText.setText(R.string.lockscreen_access_pin_start);
        }
    };

    public final Runnable resetTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipText.setText(R.string.lockscreen_access_pin_start);
        }
    };

    private void goToForgotPassword(DialogInterface dialog, int which) {
        startActivity(new Intent(this, ForgotPassword.class));
    }

    private void resetFailedAttempts(DialogInterface dialog) {
        failedAttempts = 0;
    }

    /**
     * Stops fingerprint listening, opens MainActivity, and finishes so this lock screen is removed
     * from the back stack.
     */
    public final void unlockAndOpenMain() {
        cancelFingerprint();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
