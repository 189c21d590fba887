/*
 * Keeps at most one ready ad per manager. preloadAds starts a request unless one is running or an
 * ad is already held. showAd hands the held ad out once, clears the field and records the time in
 * the static lastShownTime. Clearing the field before showing is what lets the preload started in
 * the ad's listener ask for the next ad, since preloadAds returns early while an ad is held.
 */
package app.ads.manager;

import android.app.Activity;
import android.os.SystemClock;

import app.ads.AppHelper;
import c.e.b.b.a.a0.a;
import c.e.b.b.a.a0.b_2;
import c.e.b.b.a.e_2;
import c.e.b.b.a.i;
import c.e.b.b.a.j;

/**
 * Loads and shows one interstitial at a time for an activity, only where AppHelper allows ads
 * and at most once per AppHelper.getInterstitialFrequency.
 */
public class InterstitialAdManager {

    /**
     * Receives whether an ad was shown.
     */
    public interface InterstitialCallback {
        void onResult(boolean adShown);
    }

    /**
     * Shared by all activities, so the frequency holds across screens.
     */
    public static long lastShownTime;

    public final Activity activity;
    public a interstitialAd;
    /**
     * Set before the request starts and cleared by both result callbacks, so a second preloadAds
     * call during a request does nothing.
     */
    public boolean loading;
    public boolean paused;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
    }

    public final boolean canShowAds() {
        return !AppHelper.isProVersionPurchased(activity) && AppHelper.getAdsConfig(activity).canShowAds();
    }

    public boolean isAdReady() {
        return interstitialAd != null;
    }

    public void preloadAds() {
        if (loading || isAdReady() || !canShowAds()) {
            return;
        }
        loading = true;
        a.a(activity, "ca-app-pub-0000000000000000/0000000000", new e_2.a().c(), new b_2() {
            @Override
            public void a(j error) {
                loading = false;
            }

            @Override
            public void b(Object ad) {
                loading = false;
                interstitialAd = (a) ad;
            }
        });
    }

    public void pauseAds() {
        paused = true;
    }

    public void resumeAds() {
        paused = false;
    }

    public void showInterstitial(InterstitialCallback callback) {
        showAd(false, callback);
    }

    /**
     * Shows the ready ad if allowed. With canBack the callback runs as soon as the ad is shown, so
     * the caller can go on behind it; otherwise it runs when the ad is closed. With no ad to show
     * it runs at once with false. The callback may be null.
     */
    public void showAd(boolean canBack, InterstitialCallback callback) {
        long now = SystemClock.elapsedRealtime();
        if (paused || !isAdReady() || !canShowAds()
                || (lastShownTime > 0 && now - lastShownTime < AppHelper.getInterstitialFrequency(activity))) {
            if (callback != null) callback.onResult(false);
            return;
        }
        a ad = interstitialAd;
        interstitialAd = null;
        lastShownTime = now;
        // The listener is attached before ad.c(activity) is called. When canBack is set, the
        // callback has already received true before that call.
        ad.b(new i() {
            @Override
            public void a() {
                if (!canBack && callback != null) callback.onResult(true);
                preloadAds();
            }
        });
        if (canBack && callback != null) callback.onResult(true);
        ad.c(activity);
    }
}
