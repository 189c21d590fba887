/*
 * Stand-in for the StartApp SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no ad".
 */
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static boolean splashDisabled;
    public static boolean autoInterstitialDisabled;

    public static void disableSplash() {
        // Only sets this flag.
        splashDisabled = true;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialDisabled = true;
    }
}
