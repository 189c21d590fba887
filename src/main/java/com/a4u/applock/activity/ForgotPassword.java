/*
 * Resets the lock through an emailed code. Pressing send stores a random eight-character code in
 * Prefs and tries the delivery routes in turn: SendMailTask, then the OTP service, then the mail
 * API, then the bearer-authenticated mail client. It moves to the next route on a non-success
 * status or on a failure that was not a cancel. Success at any step enables the code field and
 * reset button; if the last route fails too, the stored code is removed and an error dialog shown.
 * A matching code deletes the gesture and passcode and restarts from Splash in a fresh task.
 */
package com.a4u.applock.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.ads.AppHelper;
import app.lock.reset.EmailApiClient;
import app.lock.reset.LockUtils;
import app.lock.reset.MailApiClient;
import app.lock.reset.MailClient;
import app.lock.reset.Prefs;
import app.lock.reset.SendMailTask;

import com.a4u.applock.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.security.SecureRandom;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends BaseActivity {

    public final Random random = new SecureRandom();
    public Button sendCodeButton;
    public EditText codeInput;
    public TextInputLayout codeLayout;
    public Button resetButton;

    public AsyncTask sendMailTask;
    public AlertDialog loadingDialog;

    /**
     * One call is held per route; each sender cancels its previous call before starting, and
     * onDestroy cancels any still running.
     */
    public Call<Void> sendCodeCall;
    public Call<Void> sendEmailCall;
    public Call<Void> mailClientCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        sendCodeButton = findViewById(R.id.btn_send_code);
        codeInput = findViewById(R.id.et_reset_code);
        codeLayout = findViewById(R.id.til_reset_code);
        resetButton = findViewById(R.id.btn_reset_password);

        EditText emailInput = findViewById(R.id.et_security_email);
        emailInput.setText(Prefs.getInstance(this).getString(getString(R.string.key_security_email)));

        resetButton.setOnClickListener(this::onVerifyClicked);
        sendCodeButton.setOnClickListener(this::onSendCodeClicked);

        // If a code is still stored in Prefs, the screen opens ready for code entry instead of
        // asking for a new send.
        updateControls(!TextUtils.isEmpty(Prefs.getInstance(this).getString("verification_code")));
    }

    private void onVerifyClicked(View view) {
        // Drops a pending error clear, so the timer from an earlier wrong attempt cannot erase the
        // new error early.
        codeLayout.removeCallbacks(clearErrorRunnable);
        String code = codeInput.getText().toString();

        // The match is exact and case-sensitive, so "abc12345" does not match "ABC12345".
        if (code.equals(Prefs.getInstance(this).getString("verification_code"))) {
            LockUtils.deleteGesture(this);
            LockUtils.deletePasscode(this);
            // Removing the code after use means it cannot unlock a second reset.
            Prefs.getInstance(this).remove("verification_code");

            // The clear flags remove this screen and the rest of the back stack, so Back cannot
            // return here.
            startActivity(new Intent(getApplicationContext(), Splash.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            codeLayout.setError(getString(R.string.msg_invalid_reset_code));
            codeLayout.postDelayed(clearErrorRunnable, 1000);
        }
    }

    public final Runnable clearErrorRunnable = new Runnable() {
        @Override
        public void run() {
            codeLayout.setError(null);
        }
    };

    private void onSendMailResult(boolean success) {
        // Cleared first so a later send sees no running task; late results after finishing starts
        // are dropped so no dialog or view is touched.
        sendMailTask = null;
        if (isFinishing()) {
            return;
        }

        if (success) {
            dismissDialog();
            updateControls(true);
        } else {
            sendVerificationCode();
        }
    }

    private void onSendCodeClicked(View view) {
        // Each press stores a new code over the old one, so only the code from the latest send is
        // accepted.
        Prefs.getInstance(this).putString("verification_code", generateVerificationCode());

        showLoadingDialog();

        if (sendMailTask != null) {
            sendMailTask.cancel(true);
            sendMailTask = null;
        }

        // The result comes back through onSendMailResult, where a failure falls through to
        // sendVerificationCode.
        sendMailTask = new SendMailTask(this, this::onSendMailResult).execute();
    }

    public final void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public final String generateVerificationCode() {
        StringBuilder builder = new StringBuilder(8);
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        // Each of the 8 characters is picked from the 62 letters and digits, giving 62^8, about
        // 2.2 × 10^14, possible codes.
        for (int i = 0; i < 8; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public final void sendVerificationCode() {
        if (sendCodeCall != null) {
            sendCodeCall.cancel();
            sendCodeCall = null;
        }

        sendCodeCall = EmailApiClient.getOtpService().requestOtp(new EmailApiClient.EmailModel(this));
        sendCodeCall.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                sendCodeCall = null;
                if (isFinishing()) {
                    return;
                }

                // Only status 200 counts as success here; any other status moves on to the mail
                // API.
                if (response.code() == 200) {
                    dismissDialog();
                    updateControls(true);
                } else {
                    sendResetEmail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                sendCodeCall = null;
                // A cancelled call was replaced by a newer one or stopped by onDestroy, so it must
                // not start the next route.
                if (isFinishing() || call.isCanceled()) {
                    return;
                }

                sendResetEmail();
            }
        });
    }

    public final void sendResetEmail() {
        if (sendEmailCall != null) {
            sendEmailCall.cancel();
            sendEmailCall = null;
        }

        // The body carries the stored code through the reset_password_mail_content_2 string, and a
        // checksum from MailApiClient is sent with it.
        sendEmailCall = MailApiClient.getMailService().sendMail(Prefs.getInstance(this).getString(getString(R.string.key_security_email)),
                getString(R.string.app_name), getString(R.string.reset_password),
                getString(R.string.reset_password_mail_content_2, Prefs.getInstance(this).getString("verification_code")),
                MailApiClient.computeChecksum(this));

        sendEmailCall.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                sendEmailCall = null;
                if (isFinishing()) {
                    return;
                }

                if (response.code() == 200) {
                    dismissDialog();
                    updateControls(true);
                } else {
                    sendMailClientEmail();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                sendEmailCall = null;
                if (isFinishing() || call.isCanceled()) {
                    return;
                }

                sendMailClientEmail();
            }
        });
    }

    public final void sendMailClientEmail() {
        if (mailClientCall != null) {
            mailClientCall.cancel();
            mailClientCall = null;
        }

        mailClientCall = MailClient.getMailService().sendEmail(AppHelper.getSendgridBearer(), new MailClient.EmailModel(this));
        mailClientCall.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                mailClientCall = null;
                if (isFinishing()) {
                    return;
                }

                // The dialog is dismissed before branching because no further route follows this
                // one.
                dismissDialog();
                // This route treats 202 as success, unlike the 200 the other two expect; any other
                // status ends in showSendError.
                if (response.code() == 202) {
                    updateControls(true);
                } else {
                    showSendError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                mailClientCall = null;
                if (isFinishing() || call.isCanceled()) {
                    return;
                }

                dismissDialog();
                showSendError();
            }
        });
    }

    public final void showSendError() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.msg_send_code_error)
                .setPositiveButton(R.string.ok, null)
                .show();

        // Discarding the code after a failed send keeps an undelivered code from being accepted,
        // and the send button is enabled again.
        Prefs.getInstance(this).remove("verification_code");
        updateControls(false);
    }

    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            // Built once and reused on later sends; setCancelable(false) keeps it up until a route
            // finishes and dismisses it.
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.dialog_loading)
                    .setCancelable(false)
                    .show();
            ((TextView) loadingDialog.findViewById(R.id.tv_message)).setText(R.string.sending);
        } else {
            loadingDialog.show();
        }
    }

    public final void updateControls(boolean codeSent) {
        if (codeSent) {
            sendCodeButton.setEnabled(false);
            resetButton.setEnabled(true);
            codeInput.setEnabled(true);
            codeInput.requestFocus();
        } else {
            sendCodeButton.setEnabled(true);
            resetButton.setEnabled(false);
            codeInput.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        if (sendMailTask != null) {
            sendMailTask.cancel(true);
            sendMailTask = null;
        }
        if (sendCodeCall != null) {
            sendCodeCall.cancel();
            sendCodeCall = null;
        }
        if (sendEmailCall != null) {
            sendEmailCall.cancel();
            sendEmailCall = null;
        }
        if (mailClientCall != null) {
            mailClientCall.cancel();
            mailClientCall = null;
        }
        dismissDialog();
        // Leaving the screen discards the code, so the next visit must send a new one.
        Prefs.getInstance(this).remove("verification_code");
        super.onDestroy();
    }
}
