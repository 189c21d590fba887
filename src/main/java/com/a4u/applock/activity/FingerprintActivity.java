/*
 * Base for screens that accept a fingerprint. It creates one FingerprintAuthenticator with itself
 * as the callback and starts scanning in onStart. Scanning starts only when the fingerprint
 * preference (default true) is on and shouldAuthenticate allows it, and it is cancelled in onStop
 * and onDestroy. The three auth callbacks do nothing here, so subclasses override the ones they
 * need, and shouldAuthenticate returns true unless overridden.
 */
package com.a4u.applock.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.lock.reset.FingerprintAuthenticator;
import app.lock.reset.Prefs;

import com.a4u.applock.R;

public abstract class FingerprintActivity extends BaseActivity implements FingerprintAuthenticator.FingerprintCallback {

    public FingerprintAuthenticator fingerprintAuthenticator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintAuthenticator = new FingerprintAuthenticator(this, this);
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onAuthSucceeded() {

    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    public void onDestroy() {
        cancelFingerprint();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // onStart starts scanning again when the screen returns.
        cancelFingerprint();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean enabled = Prefs.getInstance(this).getBooleanWithDefault(getString(R.string.key_lock_fingerprint), true);
        if (enabled && shouldAuthenticate()) {
            fingerprintAuthenticator.startAuthentication();
        }
    }

    public void cancelFingerprint() {
        if (fingerprintAuthenticator != null) {
            fingerprintAuthenticator.cancel();
        }
    }

    public boolean shouldAuthenticate() {
        return true;
    }

    public boolean isFingerprintAvailable() {
        // Both availability checks return false before onCreate has built the authenticator.
        return fingerprintAuthenticator != null && fingerprintAuthenticator.isFingerprintUsable();
    }

    public boolean isFingerprintHardwareSupported() {
        return fingerprintAuthenticator != null && fingerprintAuthenticator.isHardwareSupported();
    }

}
