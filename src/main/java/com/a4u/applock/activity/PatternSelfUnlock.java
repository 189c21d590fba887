/*
 * Lock screen that guards the app's own main screen with the saved pattern or a fingerprint. A
 * wrong pattern shows an error tip and clears the drawing half a second later. The fifth failure
 * in a row offers to open ForgotPassword, and closing that offer restarts the count. A matching
 * pattern or a successful fingerprint stops fingerprint listening, opens MainActivity and
 * finishes. Fingerprint errors hide the icon and show a message that resetTipRunnable replaces
 * after 500 ms.
 */
package com.a4u.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;
import app.core.pattern.PatternListener;
import com.bumptech.glide.Glide;

import com.a4u.applock.R;
import com.a4u.patternlockview.PatternLockView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class PatternSelfUnlock extends FingerprintActivity implements PatternListener {
    public TextView tipText;
    public PatternLockView patternView;
    public ImageView fingerprintIcon;

    /**
     * Counts wrong patterns since the last reset. Only the exact value 5 opens the forgot-password
     * offer, so failures 6 and later show no new dialog until it is dismissed and the count
     * returns to 0.
     */
    public int failedAttempts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);

        ImageView backgroundView = findViewById(R.id.iv_lock_bg);
        fingerprintIcon = findViewById(R.id.iv_fingerprint);
        ImageButton moreButton = findViewById(R.id.btn_more);
        tipText = findViewById(R.id.tv_lock_tip);
        patternView = findViewById(R.id.lock_pattern_view);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        moreButton.setOnClickListener(this::showMoreMenu);

        Glide.with(this).load(LockUtils.getWallpaperUri(this))
                .placeholder(R.drawable.lock_bg_1).into(backgroundView);

        tipText.setText(R.string.lockscreen_access_pattern_start);
        patternView.addPatternListener(this);

        // The icon shows only when the fingerprint preference, true by default, is on and
        // fingerprint is available.
        fingerprintIcon.setVisibility(Prefs.getInstance(this)
                .getBooleanWithDefault(getString(R.string.key_lock_fingerprint), true)
                        && isFingerprintAvailable()
                ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the completed pattern matters here, so start, clear and progress events are ignored.
     */
    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternProgress(List<Point> patternDots) {
    }

    @Override
    public void onPatternDetected(List<Point> pattern) {
        if (!LockUtils.verifyGesture(this, pattern)) {
            tipText.setText(R.string.lock_need_to_unlock_wrong);
            // The 500 ms delay leaves the wrong pattern visible briefly; the runnable skips
            // clearing if a new drawing has already begun.
            patternView.postDelayed(resetPatternRunnable, 500);

            failedAttempts += 1;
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

    @Override
    public void onAuthError() {
        tipText.setText(R.string.fingerprint_cannot_be_used);
        // Removing before posting keeps one pending reset, so repeated errors restart the 500 ms
        // wait instead of queuing several resets.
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
     * Returns true only for the forgot-password item, which marks the click as handled.
     */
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

    public final Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (!patternView.isPatternInProgress()) {
                patternView.clearPattern();
                tipText.setText(R.string.lockscreen_access_pattern_start);
            }
        }
    };

    public final Runnable resetTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipText.setText(R.string.lockscreen_access_pattern_start);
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
