/*
 * Checks that a purchase counts as pro only when its signature verifies. The first test wires a
 * BillingManager to a bare activity and records each listener call. It then feeds the manager a
 * purchase whose signature does not verify. The second test signs the JSON with a freshly
 * generated RSA key. It then checks LicenseVerifier against altered data, an empty signature and
 * an unusable key.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import app.ads.AppHelper;
import app.billing.BillingManager;
import app.billing.LicenseVerifier;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

public class BillingTest extends AppTestCase {

    /**
     * Purchase data in JSON form: one acknowledged purchase in state 0. Both tests use this exact
     * text as the signed data.
     */
    private static final String JSON = "{\"productId\":\"com.a4u.applock.pro\",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}";

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsNotPro() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        BillingManager billing = new BillingManager(activity, new BillingManager.BillingListener() {
            @Override
            public void onPurchased() {
                heard.add("purchased");
            }

            @Override
            public void onNotPurchased() {
                heard.add("not purchased");
            }
        });
        // After connecting with no purchase on record, the manager reports "not purchased" exactly
        // once.
        idle();
        assertEquals(List.of("not purchased"), heard);
        assertTrue(billing.connected);

        // Pro is switched on first, so the assertion below proves the bad purchase clears it
        // rather than merely never setting it.
        AppHelper.setProVersionPurchased(activity, true);
        billing.handlePurchases(BillingClient.BillingResponseCode.OK, List.of(new Purchase(JSON, "c2lnbmF0dXJl")));
        assertFalse(AppHelper.isProVersionPurchased(activity));
        assertEquals(List.of("not purchased", "not purchased"), heard);
    }

    @Test
    public void licenseVerifierAcceptsOnlyTheSignedJson() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Keys and signature are Base64-encoded, the form the verifier takes.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(JSON.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(LicenseVerifier.verify(publicKey, JSON, signature));
        // The only 0 in the JSON is purchaseState, so this turns it into 1 and the same signature
        // no longer matches.
        assertFalse(LicenseVerifier.verify(publicKey, JSON.replace("0", "1"), signature));
        assertFalse(LicenseVerifier.verify(publicKey, JSON, ""));
        try {
            // An unusable key is expected to throw IOException rather than return false.
            LicenseVerifier.verify("bm90IGEga2V5", JSON, signature);
            throw new AssertionError("a malformed key must not verify");
        } catch (java.io.IOException expected) {
        }
    }
}
