/*
 * Common base for the app's screens. It registers each activity with LockUtils for its lifetime,
 * owns one interstitial ad manager and an optional banner, and forwards lifecycle calls to both.
 * The banner is looked up in setContentView(int), so a subclass that sets its layout another way
 * gets no banner, and the null checks skip it.
 */
package com.a4u.applock.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.manager.InterstitialAdManager;
import app.lock.reset.LockUtils;

import com.a4u.applock.R;
import com.a4u.firebase.ads.BannerAds;

public abstract class BaseActivity extends AppCompatActivity {

    public BannerAds bannerAds;
    /**
     * Created in onCreate; preloadInterstitial, onPause, onResume and the show methods rely on it
     * being non-null.
     */
    public InterstitialAdManager interstitialAdManager;

    /**
     * Skips the preload when isAdReady reports a waiting ad, so repeated calls do not start
     * another load.
     */
    public void preloadInterstitial() {
        if (!interstitialAdManager.isAdReady()) {
            interstitialAdManager.preloadAds();
        }
    }

    public void setAdsShown(boolean shown) {
        if (bannerAds != null) {
            bannerAds.setShowAds(shown);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockUtils.addActivity(this);
        interstitialAdManager = new InterstitialAdManager(this);
    }

    @Override
    public void onDestroy() {
        if (bannerAds != null) {
            bannerAds.destroy();
        }
        LockUtils.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Banner and interstitial are paused before super.onPause and resumed after
        // super.onResume, so ads run only between those two points.
        if (bannerAds != null) {
            bannerAds.pause();
        }
        interstitialAdManager.pauseAds();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAds != null) {
            bannerAds.resume();
        }
        interstitialAdManager.resumeAds();
    }

    public void showInterstitial(InterstitialAdManager.InterstitialCallback callback) {
        interstitialAdManager.showInterstitial(callback);
    }

    /**
     * canBack goes unchanged to showAd, so the two overloads reach different manager methods.
     */
    public void showInterstitial(boolean canBack, InterstitialAdManager.InterstitialCallback callback) {
        interstitialAdManager.showAd(canBack, callback);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Null when the layout has no banner_ads view; every banner use above checks for that.
        bannerAds = findViewById(R.id.banner_ads);
    }

}
