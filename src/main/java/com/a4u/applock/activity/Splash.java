/*
 * Runs first-launch setup after queuing LoadAppListService. When setup is already complete it
 * starts LockService, opens this app's own unlock screen and finishes. Otherwise it shows step
 * cards for creating a pattern, granting usage access and, on Android Q and later, granting
 * overlay permission. Each step button starts its screen for a result under its own request code,
 * and onActivityResult refreshes only that step plus the start button. The update methods only
 * mark steps as done and never undo a mark.
 */
package com.a4u.applock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.R;
import com.a4u.applock.service.LoadAppListService;
import com.a4u.applock.service.LockService;

public class Splash extends BaseActivity {

    private ImageView step1Check;
    private ImageView step2Check;
    private ImageView step3Check;
    private Button startButton;
    private Button step1Button;
    private Button step2Button;
    private Button step3Button;

    private View step2Card;
    private View step3Card;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        LoadAppListService.enqueue(this);

        // find views by Id
        step1Check = findViewById(R.id.iv_step_1_check);
        step2Check = findViewById(R.id.iv_step_2_check);
        step3Check = findViewById(R.id.iv_step_3_check);
        startButton = findViewById(R.id.btn_start);
        step1Button = findViewById(R.id.btn_step_1);
        step2Button = findViewById(R.id.btn_step_2);
        step3Button = findViewById(R.id.btn_step_3);

        step2Card = findViewById(R.id.cv_step_2);
        step3Card = findViewById(R.id.cv_step_3);

        // set listener
        step1Button.setOnClickListener(this::openCreatePattern);
        startButton.setOnClickListener(this::openMainActivity);
        step2Button.setOnClickListener(this::requestUsageAccess);
        step3Button.setOnClickListener(this::requestOverlayPermission);

        // if usage access is granted, a pattern or passcode is set and overlays can be drawn
        if (LockUtils.hasUsageStatsPermission(this)
                && (LockUtils.hasGesture(this) || LockUtils.hasPasscode(this))
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(this))) {
            // Setup counts as complete with either a pattern or a passcode, and below Q the
            // overlay step counts as granted.
            LockService.startLockService(this);
            // The theme preference is a numeric string defaulting to "0"; 1 selects PinSelfUnlock,
            // any other number PatternSelfUnlock.
            Intent intent = new Intent(this, Integer.parseInt(Prefs.getInstance(this).getStringWithDefault(getString(R.string.key_theme), "0")) == 1 ? PinSelfUnlock.class : PatternSelfUnlock.class);
            // Same extra key the unlock screens read, here naming this app's own package as the
            // one to unlock.
            intent.putExtra("lock_package_name", "com.a4u.applock");
            startActivity(intent);
            finish();
        } else {
            // Otherwise each step card is updated to reflect what is already in place.
            updateStep1State();
            updateStep2State();
            updateStep3State();
        }
    }

    private void openCreatePattern(View view) {
        // Request code 13 routes the result to updateStep1State.
        startActivityForResult(new Intent(this, CreatePattern.class), 13);
    }

    private void openMainActivity(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void requestUsageAccess(View view) {
        // Below Lollipop the button does nothing, and updateStep2State hides its card there
        // anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // open usage access settings
            try {
                // If no activity handles the settings intent, the exception is caught and only a
                // toast appears; on success PermissionDialog is started one second later.
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 14);
                view.postDelayed(this::openPermissionDialogAfterUsage, 1000);
            } catch (Exception e) {
                Toast.makeText(this, R.string.msg_settings_not_open, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openPermissionDialogAfterUsage() {
        startActivity(new Intent(this, PermissionDialog.class));
    }

    private void requestOverlayPermission(View view) {
        // Below Q this does nothing, since overlay access is treated as granted and the card is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // open overlay access settings
            try {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.a4u.applock")), 15);
                view.postDelayed(this::openPermissionDialog, 1000);
            } catch (Exception e) {
                Toast.makeText(this, R.string.msg_settings_not_open, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openPermissionDialog() {
        startActivity(new Intent(this, PermissionDialog.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; each case re-reads the live state, so leaving settings with back
        // still marks the step if access was granted.
        switch (requestCode) {
            case 13:
                updateStep1State();
                updateStartButton();
                break;
            case 14:
                updateStep2State();
                updateStartButton();
                break;
            case 15:
                updateStep3State();
                updateStartButton();
                break;
        }
    }

    public final void updateStartButton() {
        // Unlike onCreate, only a pattern satisfies step one here; once all checks pass the lock
        // service starts and the start button appears, and nothing hides it again.
        if (LockUtils.hasUsageStatsPermission(this) && LockUtils.hasGesture(this)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(this))) {
            LockService.startLockService(this);
            startButton.setVisibility(View.VISIBLE);
        }
    }


    public final void updateStep1State() {
        // Marks step one done by tinting its check and disabling its button.
        if (LockUtils.hasGesture(this)) {
            step1Check.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondary));
            step1Button.setEnabled(false);
        }
    }

    public final void updateStep2State() {
        if (LockUtils.hasUsageStatsPermission(this)) {
            step2Check.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondary));
            step2Button.setEnabled(false);
        }
        // Usage access settings exist from Lollipop on, so the card is shown only there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            step2Card.setVisibility(View.GONE);
        } else {
            step2Card.setVisibility(View.VISIBLE);
        }
    }

    public final void updateStep3State() {
        // Below Q the step is marked done even though its card is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(this)) {
            step3Check.setColorFilter(ContextCompat.getColor(this, R.color.colorSecondary));
            step3Button.setEnabled(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            step3Card.setVisibility(View.GONE);
        } else {
            step3Card.setVisibility(View.VISIBLE);
        }
    }
}
