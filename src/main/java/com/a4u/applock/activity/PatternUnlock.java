/*
 * Lock screen shown for the app named in the lock_package_name extra, unlocked by the saved
 * pattern or by fingerprint. It shows that app's icon and label and uses the label as the resting
 * tip text, falling back to the app name string when the lookup fails. A wrong pattern shows an
 * error tip that is reset after 500 ms, and the fifth failure in a row offers ForgotPassword. A
 * correct unlock passes the package to LockUtils.saveLastLoadPackage and finishes, while Back
 * calls LockUtils.goHome instead of closing.
 */
package com.a4u.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import app.lock.reset.LockUtils;
import app.lock.reset.PackageFlags;
import app.lock.reset.Prefs;
import app.core.pattern.PatternListener;
import com.bumptech.glide.Glide;

import com.a4u.applock.R;
import com.a4u.patternlockview.PatternLockView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class PatternUnlock extends FingerprintActivity implements PatternListener {
    public TextView tipText;
    public PatternLockView patternView;
    public ImageView fingerprintIcon;

    /**
     * Wrong patterns since the last reset; only the exact value 5 opens the forgot-password offer.
     */
    public int failedAttempts;
    /**
     * If no installed app matches this name, getApplicationInfo throws; the catch prints the trace
     * and keeps the default icon.
     */
    public String lockPackageName;
    /**
     * Stays null when the lookup fails, so each tip reset checks it with TextUtils.isEmpty and
     * falls back to the app_name string.
     */
    public String appLabel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);

        ImageView backgroundView = findViewById(R.id.iv_lock_bg);
        fingerprintIcon = findViewById(R.id.iv_fingerprint);
        ImageButton moreButton = findViewById(R.id.btn_more);
        ImageView iconView = findViewById(R.id.lock_icon);
        tipText = findViewById(R.id.tv_lock_tip);
        patternView = findViewById(R.id.lock_pattern_view);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        moreButton.setOnClickListener(this::showMoreMenu);

        Glide.with(this).load(LockUtils.getWallpaperUri(this))
                .placeholder(R.drawable.lock_bg_1).into(backgroundView);

        Intent intent = getIntent();
        lockPackageName = intent.getStringExtra("lock_package_name");

        patternView.addPatternListener(this);

        fingerprintIcon.setVisibility(Prefs.getInstance(this)
                .getBooleanWithDefault(getString(R.string.key_lock_fingerprint), true)
                        && isFingerprintAvailable()
                ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(View.VISIBLE);

        // Show the locked app's label and icon
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(lockPackageName,
                    PackageFlags.FLAGS);
            if (appInfo != null) {
                appLabel = packageManager.getApplicationLabel(appInfo).toString();
                Drawable icon = packageManager.getApplicationIcon(appInfo);
                iconView.setImageDrawable(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, an app labelled Camera shows Camera here, and a failed lookup shows the
        // app_name string.
        tipText.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
    }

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
        // On a wrong pattern the tip shows an error, and the drawing clears after 500 ms unless a
        // new one has started.
        if (!LockUtils.verifyGesture(this, pattern)) {
            tipText.setText(R.string.lock_need_to_unlock_wrong);
            patternView.postDelayed(resetPatternRunnable, 500);

            failedAttempts += 1;
            // Only the fifth failure opens the offer; dismissing it resets the count to 0, so the
            // offer returns after five more failures.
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
            unlockAndFinish();
        }
    }

    @Override
    public void onAuthError() {
        tipText.setText(R.string.fingerprint_cannot_be_used);
        // Removing before posting keeps a single pending reset, so the tip returns to the label
        // 500 ms after the latest event.
        fingerprintIcon.removeCallbacks(resetTipRunnable);
        fingerprintIcon.postDelayed(resetTipRunnable, 500);
        fingerprintIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAuthSucceeded() {
        unlockAndFinish();
    }

    @Override
    public void onAuthFailed() {
        fingerprintIcon.removeCallbacks(resetTipRunnable);
        fingerprintIcon.postDelayed(resetTipRunnable, 500);
    }

    /**
     * Back calls LockUtils.goHome instead of finishing, so pressing it does not simply close the
     * lock screen.
     */
    @Override
    public void onBackPressed() {
        LockUtils.goHome(this);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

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

    /**
     * Skips clearing while a new pattern is being drawn, so a quick retry is not wiped out.
     */
    public final Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            if (!patternView.isPatternInProgress()) {
                patternView.clearPattern();
                tipText.setText(TextUtils.isEmpty(appLabel)
                        ? getString(R.string.app_name) : appLabel);
            }
        }
    };

    public final Runnable resetTipRunnable = new Runnable() {
        @Override
        public void run() {
            tipText.setText(TextUtils.isEmpty(appLabel)
                    ? getString(R.string.app_name) : appLabel);
        }
    };

    private void goToForgotPassword(DialogInterface dialog, int which) {
        startActivity(new Intent(this, ForgotPassword.class));
    }

    private void resetFailedAttempts(DialogInterface dialog) {
        failedAttempts = 0;
    }

    /**
     * Stops fingerprint listening, passes the unlocked package to saveLastLoadPackage, then
     * finishes without opening any other activity.
     */
    public final void unlockAndFinish() {
        cancelFingerprint();
        LockUtils.saveLastLoadPackage(this, lockPackageName);
        finish();
    }
}
