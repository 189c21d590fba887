/*
 * Runs a fingerprint check through FingerprintManager, bound to an Android Keystore AES key that
 * requires user authentication. startAuthentication checks for hardware and enrolled fingerprints,
 * then calls createKey, which loads the keystore into the keyStore field, then initCipher, which
 * needs that field, and finally starts the scan with the cipher wrapped in a CryptoObject. The
 * outcome goes to a FingerprintCallback, and cancel stops a running scan through the shared
 * CancellationSignal. Below API 23 every method returns early and the manager stays null.
 */
package app.lock.reset;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintAuthenticator {

    public CancellationSignal cancellationSignal;
    public KeyStore keyStore;
    public Cipher cipher;
    public FingerprintManager fingerprintManager;
    public FingerprintCallback callback;

    public FingerprintAuthenticator(
            @NonNull Context context,
            FingerprintCallback callback
    ) {
        // Below API 23 both fields stay null, so isHardwareSupported reports false and the other
        // methods return early.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        this.fingerprintManager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.callback = callback;
    }

    public void cancel() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Skips a signal that is absent or already cancelled, so cancel may be called repeatedly
        // or before any scan.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean initCipher() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception e) {
            return false;
        }

        // keyStore is only assigned in createKey, so this must run after it, and the alias here
        // must match the one generated there.
        try {
            keyStore.load(null);
            SecretKey key =
                    (SecretKey) keyStore.getKey("Fragile Heart", null);
            // Any failure, including a missing key, returns false and the scan is not started.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean createKey() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyStore.load(null);

            // The key can only be used after the user authenticates, and it is generated again
            // under the same alias on every startAuthentication call.
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(
                            "Fragile Heart",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                    )
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build()
            );

            keyGenerator.generateKey();

            return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isFingerprintUsable() {
        // Relies on isHardwareSupported having ruled out a null manager before
        // hasEnrolledFingerprints is called.
        return isHardwareSupported() && fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isHardwareSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                this.fingerprintManager != null &&
                this.fingerprintManager.isHardwareDetected();
    }

    public void startAuthentication() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // An active, uncancelled signal means a scan is already running, so a second start is
        // ignored.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            return;
        }

        // Short-circuits in order: without usable fingerprints no key is generated, and without a
        // key the cipher is not initialised.
        if (!isFingerprintUsable() || !createKey() || !initCipher()) {
            return;
        }

        // A cancelled signal cannot be reused for a new authentication
        if (cancellationSignal == null || cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }

        // Flags are 0 and no handler is given; each outcome is forwarded only when a callback was
        // supplied.
        fingerprintManager.authenticate(
                new FingerprintManager.CryptoObject(cipher),
                cancellationSignal,
                0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(
                            int errorCode,
                            CharSequence errString
                    ) {
                        if (callback != null) {
                            callback.onAuthError();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (callback != null) {
                            callback.onAuthFailed();
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManager.AuthenticationResult result
                    ) {
                        if (callback != null) {
                            callback.onAuthSucceeded();
                        }
                    }
                },
                null
        );
    }

    public interface FingerprintCallback {
        void onAuthError();

        void onAuthSucceeded();

        void onAuthFailed();
    }

}
