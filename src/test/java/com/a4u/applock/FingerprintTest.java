/*
 * Unlocks the pattern screen by fingerprint. A key store provider is put first, the hardware is
 * reported present and one print is enrolled. The screen then shows its fingerprint icon and
 * starts listening. A failed read leaves it open, and a success finishes it and starts
 * MainActivity.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import app.lock.reset.LockUtils;

import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.activity.PatternSelfUnlock;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;

public class FingerprintTest extends AppTestCase {

    @After
    public void removeKeyStore() {
        // Removed after each test so the provider inserted below never leaks into another test.
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void succeededAuthenticationUnlocksAndAFailureKeepsTheScreen() {
        // Position 1 makes it the first provider asked, so key store lookups reach it before any
        // other.
        Security.insertProviderAt(new InMemoryKeyStore(), 1);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // A saved gesture gives the unlock screen a lock to open.
        LockUtils.saveGesture(app, dots(0, 1, 2));

        PatternSelfUnlock screen = start(PatternSelfUnlock.class);
        assertEquals(View.VISIBLE, screen.fingerprintIcon.getVisibility());
        assertTrue(screen.fingerprintAuthenticator.cancellationSignal != null);

        fingerprints.authenticationFails();
        idle();
        assertEquals(false, screen.isFinishing());

        fingerprints.authenticationSucceeds();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
