/*
 * Records a new unlock pattern in two passes. The first drawing of at least three points is kept,
 * and the second must match it exactly. On a match the pattern is saved through LockUtils and the
 * screen finishes with RESULT_OK. A short or mismatched drawing shows an error, and resetRunnable
 * clears it half a second later; the reset button discards the first pass and starts over. Banner
 * ads are hidden while neither a gesture nor a passcode exists yet.
 */
package com.a4u.applock.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.lock.reset.LockUtils;
import app.core.pattern.PatternListener;

import com.a4u.applock.R;
import com.a4u.patternlockview.PatternLockView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CreatePattern extends BaseActivity implements PatternListener {

    public PatternLockView patternView;

    public TextView tipText;
    public TextView resetButton;

    public List<Point> savedPattern;
    /**
     * Set when a confirmation attempt fails, cleared only by the reset button; resetRunnable uses
     * it to choose between the confirm prompt and the first-pass prompt.
     */
    public boolean inputWrong;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);

        ImageView wallpaper = findViewById(R.id.iv_lock_bg);
        tipText = findViewById(R.id.tv_lock_tip);

        patternView = findViewById(R.id.lock_pattern_view);

        resetButton = findViewById(R.id.btn_reset);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.btn_reset).setOnClickListener(this::onResetClicked);

        if (!LockUtils.hasGesture(this) && !LockUtils.hasPasscode(this)) {
            setAdsShown(false);
        }

        Glide.with(this).load(LockUtils.getWallpaperUri(this))
                .placeholder(R.drawable.lock_bg_1).into(wallpaper);

        tipText.setText(R.string.lock_recording_intro_header);

        patternView.addPatternListener(this);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onResetClicked(View view) {
        inputWrong = false;
        tipText.setText(R.string.lock_recording_intro_header);
        resetButton.setVisibility(View.INVISIBLE);
        savedPattern = null;
        patternView.clearPattern();
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternProgress(List<Point> progressPattern) {

    }

    @Override
    public void onPatternDetected(List<Point> pattern) {
        // With fewer than three points and no first pass yet, the error is too-short; once a first
        // pass exists, a short drawing counts as a failed confirmation.
        if (pattern.size() < 3) {
            if (savedPattern == null) {
                tipText.setText(R.string.lock_recording_incorrect_too_short);
            } else {
                tipText.setText(R.string.lock_need_to_unlock_wrong);
                inputWrong = true;
            }
            patternView.postDelayed(resetRunnable, 500);
            return;
        }
        if (savedPattern == null) {
            tipText.setText(R.string.lock_need_to_confirm);
            resetButton.setVisibility(View.VISIBLE);
            // Copies the points into a new list instead of holding on to the list the view passed
            // in.
            savedPattern = new ArrayList<>();
            savedPattern.addAll(pattern);
            patternView.clearPattern();
            return;
        }

        // List.equals compares point by point in order, so the same cells drawn in a different
        // order do not match.
        if (savedPattern.equals(pattern)) {
            LockUtils.saveGesture(this, savedPattern);
            patternView.clearPattern();
            finishWithResult();
        } else {
            inputWrong = true;
            tipText.setText(R.string.lock_need_to_unlock_wrong);
            patternView.postDelayed(resetRunnable, 500);
        }
    }

    @Override
    public void onPatternCleared() {

    }

    public final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            // Leaves the view alone if a new drawing has started during the 500 ms delay, so the
            // user's fresh attempt is not wiped.
            if (!patternView.isPatternInProgress()) {
                patternView.clearPattern();
                tipText.setText(inputWrong ? R.string.lock_need_to_confirm : R.string.lock_recording_intro_header);
            }
        }
    };

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
