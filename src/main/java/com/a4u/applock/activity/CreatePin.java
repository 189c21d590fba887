/*
 * Sets a four-digit passcode by asking for it twice. Digits from DialpadView build up enteredPin,
 * and the first complete entry moves into firstPin. A matching second entry is saved through
 * LockUtils, and the screen finishes with RESULT_OK. On a mismatch an error shows and
 * clearRunnable empties the entry after 500 ms while keeping firstPin, so only the confirmation is
 * retried. onReset drops both entries and returns to the first prompt.
 */
package com.a4u.applock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.lock.reset.LockUtils;
import com.bumptech.glide.Glide;

import com.a4u.applock.R;
import com.a4u.applock.widget.DialpadView;
import com.a4u.applock.widget.PasscodeView;

public class CreatePin extends BaseActivity implements DialpadView.OnButtonClickListener {

    public StringBuilder enteredPin = new StringBuilder();
    public boolean wrongEntry;
    public String firstPin;

    public PasscodeView passcodeView;
    public DialpadView dialpadView;
    public TextView tipText;

    public final Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pin);

        ImageView wallpaper = findViewById(R.id.iv_lock_bg);
        tipText = findViewById(R.id.tv_lock_tip);

        passcodeView = findViewById(R.id.passcode_view);
        dialpadView = findViewById(R.id.dialpad_view);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);

        Glide.with(this).load(LockUtils.getWallpaperUri(this))
                .placeholder(R.drawable.lock_bg_1).into(wallpaper);

        dialpadView.setOnButtonClickListener(this);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onReset() {
        wrongEntry = false;
        enteredPin = new StringBuilder();
        firstPin = null;
        tipText.setText(R.string.lock_recording_intro_header);
        dialpadView.setResetVisible(false);
        dialpadView.setBackspaceVisible(false);
        passcodeView.setSelectedCount(0);
    }

    @Override
    public void onNumberSelected(int number) {
        // Digits after the fourth are ignored, which also swallows taps made during the 500 ms
        // before clearRunnable empties a wrong entry.
        if (enteredPin.length() < 4) {
            enteredPin.append(number);
            passcodeView.setSelectedCount(enteredPin.length());

            // For example, 1234 then 1234 saves "1234"; 1234 then 1243 keeps firstPin as "1234"
            // and asks for the confirmation again.
            if (enteredPin.length() == 4) {
                if (firstPin == null) {
                    tipText.setText(R.string.passcode_need_to_confirm);
                    dialpadView.setResetVisible(true);
                    passcodeView.setSelectedCount(0);
                    // enteredPin is replaced right after, so its length is 0 and the backspace
                    // button hides at the end of this method.
                    firstPin = enteredPin.toString();
                    enteredPin = new StringBuilder();
                } else {
                    if (firstPin.equals(enteredPin.toString())) {
                        LockUtils.savePasscode(this, enteredPin.toString());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        wrongEntry = true;
                        tipText.setText(R.string.lock_need_to_unlock_wrong);
                        handler.postDelayed(clearRunnable, 500);
                    }
                }
            }
        }

        // Runs even when the digit was ignored, so backspace visibility always matches the current
        // entry length.
        dialpadView.setBackspaceVisible(enteredPin.length() > 0);
    }

    @Override
    public void onBackspace() {
        if (enteredPin.length() > 0) {
            enteredPin.deleteCharAt(enteredPin.length() - 1);
            passcodeView.setSelectedCount(enteredPin.length());
        }
        dialpadView.setBackspaceVisible(enteredPin.length() > 0);
    }

    public final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            enteredPin = new StringBuilder();
            passcodeView.setSelectedCount(0);
            dialpadView.setBackspaceVisible(false);
            // clearRunnable is posted only after a mismatch has set wrongEntry, so the confirm
            // prompt returns unless onReset ran during the delay.
            tipText.setText(wrongEntry ? R.string.passcode_need_to_confirm : R.string.lock_recording_intro_header);
        }
    };
}
