/*
 * Stand-in for the StartApp SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no ad".
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static String appId;

    public static void init(Context context, String appId, boolean returnAds) {
        // Only stores appId; context and returnAds are ignored.
        StartAppSDK.appId = appId;
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean enabled) {
        context.getSharedPreferences("com.startapp.sdk", Context.MODE_PRIVATE).edit()
                .putBoolean("consent_" + type, enabled).putLong("consent_" + type + "_time", timestamp).apply();
    }
}
