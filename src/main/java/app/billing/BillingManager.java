/*
 * Tracks whether one in-app product is owned and drives its purchase through the Play Billing
 * client. Every billing call goes through executeWhenConnected, which connects first when needed;
 * construction starts by checking existing purchases. showPurchaseDialog goes from the SKU query
 * to its details and then to the billing flow. The result returns through the client listener to
 * handlePurchases, which stores the owned flag via AppHelper and calls the BillingListener.
 */
package app.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ads.AppHelper;
import app.ads.R;

import java.util.Collections;
import java.util.List;

public class BillingManager {

    public final Activity activity;
    public final BillingListener listener;
    public final BillingClient billingClient;
    /**
     * Set only by the connection callbacks; false after a disconnect, which makes the next
     * executeWhenConnected reconnect.
     */
    public boolean connected;

    public interface BillingListener {
        void onPurchased();
        void onNotPurchased();
    }

    public BillingManager(@NonNull Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases))
                .build();

        // Checks stored purchases once the first connection succeeds, so the pro flag is refreshed
        // whenever a manager is created.
        executeWhenConnected(() -> queryExistingPurchases());
    }

    private void launchPurchaseFlow(List<SkuDetails> skuDetailsList) {
        // Skips the billing flow for an activity that is finishing.
        if (activity.isFinishing()) return;

        // Only the details entry whose SKU matches the product id launches the flow; the loop
        // stops after it.
        for (SkuDetails skuDetails : skuDetailsList) {
            if ("com.a4u.applock.pro".equals(skuDetails.getSku())) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build());
                break;
            }
        }
    }

    private void onSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null && skuDetailsList.size() > 0) {
            // Goes through executeWhenConnected again so a dropped connection is reopened before
            // launching.
            executeWhenConnected(() -> launchPurchaseFlow(skuDetailsList));
        }
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList("com.a4u.applock.pro"))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> onSkuDetails(billingResult, skuDetailsList));
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        handlePurchases(billingResult.getResponseCode(), purchases);
    }

    private void queryExistingPurchases() {
        // Owned purchases are returned synchronously and pass through the same handler as live
        // purchase updates.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        handlePurchases(purchasesResult.getBillingResult().getResponseCode(),
                purchasesResult.getPurchasesList());
    }

    private void onAcknowledged(BillingResult billingResult) {
        // A failed acknowledgement reverts the stored flag that handlePurchases has already set to
        // true.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            notifyNotPurchased();
        }
    }

    /**
     * Verifies the purchase signature locally against the app's public key.
     */
    public static boolean verifyPurchase(Purchase purchase) {
        try {
            // Any exception, such as an unparseable key, yields false, so the purchase counts as
            // not owned.
            return LicenseVerifier.verify("YOUR_BASE64_ENCODED_PUBLIC_KEY", purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception ignored) {
        }
        return false;
    }

    public void showPurchaseDialog() {
        // Without a live connection, the user gets an error dialog rather than a reconnect
        // attempt.
        if (!connected) {
            if (!activity.isFinishing()) {
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.error)
                        .setMessage(R.string.billing_not_initialized)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
            return;
        }
        executeWhenConnected(() -> querySkuDetails());
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    public final void executeWhenConnected(final Runnable onConnected) {
        if (connected) {
            onConnected.run();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // A failed setup drops the pending action and reports not purchased, which
                    // clears the stored flag.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        connected = true;
                        if (onConnected != null) onConnected.run();
                    } else {
                        notifyNotPurchased();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    connected = false;
                }
            });
        }
    }

    public final void notifyNotPurchased() {
        // Ignored once the activity is finishing, leaving the stored flag unchanged.
        if (!activity.isFinishing()) {
            AppHelper.setProVersionPurchased(activity, false);
            if (listener != null) listener.onNotPurchased();
        }
    }

    public final void handlePurchases(int responseCode, @Nullable List<Purchase> purchases) {
        boolean purchased = false;
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // The first purchase holding the product id that both verifies and has purchase
                // state 1 counts as owned.
                if (purchase.getSkus().contains("com.a4u.applock.pro")) {
                    if (verifyPurchase(purchase)
                            && purchase.getPurchaseState() == 1) {
                        purchased = true;
                        // Acknowledgement runs asynchronously; the owned flag is set without
                        // waiting for its result.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(params, billingResult -> onAcknowledged(billingResult));
                        }
                        break;
                    }
                }
            }
        }
        if (purchased) {
            if (!activity.isFinishing()) {
                AppHelper.setProVersionPurchased(activity, true);
                if (listener != null) listener.onPurchased();
            }
        } else {
            // A non-OK response or a null list also lands here, so errors read as not purchased.
            notifyNotPurchased();
        }
    }
}
