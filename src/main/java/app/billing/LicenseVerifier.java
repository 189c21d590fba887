/*
 * Checks a purchase's signature. parseKey turns a Base64 X.509 string into an RSA public key,
 * verifySignature checks a Base64 SHA1withRSA signature over the purchase JSON, and verify rejects
 * empty input before combining the two.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class LicenseVerifier {

    public static PublicKey parseKey(String publicKeyEncoded) throws IOException {
        try {
            // Malformed Base64 throws IllegalArgumentException, which is not caught in this
            // method.
            byte[] decodedKey = Base64.decode(publicKeyEncoded, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA algorithm becomes an unchecked error; a bad key encoding becomes a
            // checked IOException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }

    public static boolean verifySignature(PublicKey key, String purchaseJson, String signature) {
        byte[] sig;
        try {
            // Signature text that cannot be decoded is reported as a mismatch.
            sig = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException ignored) {
            return false;
        }
        try {
            Signature sigInstance = Signature.getInstance("SHA1withRSA");
            sigInstance.initVerify(key);
            // getBytes uses the default charset, so the JSON must encode to exactly the bytes that
            // were signed.
            sigInstance.update(purchaseJson.getBytes());
            return sigInstance.verify(sig);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            // Key or signature errors are logged and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    public static boolean verify(String publicKeyEncoded, String purchaseJson, String signature) throws IOException {
        // Null or empty inputs return false before any decoding.
        if (TextUtils.isEmpty(purchaseJson) || TextUtils.isEmpty(publicKeyEncoded)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        return verifySignature(parseKey(publicKeyEncoded), purchaseJson, signature);
    }
}
