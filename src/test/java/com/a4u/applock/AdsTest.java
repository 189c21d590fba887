/*
 * Checks how each ad path ends when nothing is filled, how the more-apps list is parsed, the ads
 * config dates and defaults, and the consent values written when the application starts.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import app.ads.AppHelper;
import app.ads.manager.InterstitialAdManager;
import app.ads.manager.NativeAdManager;
import app.ads.model.AdsConfig;
import app.ads.model.MoreApp;

import com.a4u.applock.activity.MainActivity;
import com.a4u.firebase.ads.BannerAds;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** With no ad server every request ends in no fill; the app goes on without ads. */
public class AdsTest extends AppTestCase {

    @Test
    public void bannerFallsBackToStartAppOnceThenStaysHidden() {
        MainActivity main = start(MainActivity.class);
        BannerAds banner = main.bannerAds;
        assertNotNull(banner.adView);
        assertTrue(banner.failed);
        assertEquals(View.GONE, banner.adView.getVisibility());
        assertEquals(View.GONE, banner.banner.getVisibility());
        // The two children are the two views checked above, both hidden.
        assertEquals(2, banner.getChildCount());

        main.setAdsShown(false);
        // A second load adds no child, so the fallback is not added again.
        banner.loadBanner();
        assertEquals(2, banner.getChildCount());
    }

    @Test
    public void interstitialAndNativeRequestsEndWithoutAnAd() {
        MainActivity main = start(MainActivity.class);
        InterstitialAdManager interstitials = new InterstitialAdManager(main);
        interstitials.preloadAds();
        // loading turns true at once; the failure callback clears it only when idle() runs the
        // pending work.
        assertTrue(interstitials.loading);
        idle();
        assertFalse(interstitials.loading);
        assertFalse(interstitials.isAdReady());
        List<Boolean> shown = new ArrayList<>();
        // With no ad, both show paths report false at once, whether canBack is set or not.
        interstitials.showAd(true, shown::add);
        interstitials.showInterstitial(shown::add);
        assertEquals(List.of(false, false), shown);

        NativeAdManager nativeAds = new NativeAdManager(main);
        // Constructing the manager starts the request, and idle() lets both sources fail.
        idle();
        assertFalse(nativeAds.isAdReady());
        FrameLayout container = new FrameLayout(main);
        assertFalse(nativeAds.populateNativeAdView(container, R.layout.admob_native_ad_view, R.layout.startapp_native_ad_view));
        assertEquals(0, container.getChildCount());

        // A pro user gets no requests at all.
        AppHelper.setProVersionPurchased(main, true);
        InterstitialAdManager pro = new InterstitialAdManager(main);
        pro.preloadAds();
        // preloadAds returns before setting loading, so no request starts.
        assertFalse(pro.loading);
    }

    @Test
    public void moreAppsListLeavesThisAppOutAndFallsBackOnEmptyOrBrokenJson() {
        List<MoreApp> given = AppHelper.parseMoreApps(app, "[{\"appName\":\"Notes\",\"packageName\":\"com.example.notes\",\"iconUrl\":\"\"},"
                + "{\"appName\":\"Me\",\"packageName\":\"com.a4u.applock\",\"iconUrl\":\"\"}]");
        // The entry whose package is this app's own is left out.
        assertEquals(1, given.size());
        assertEquals("com.example.notes", given.get(0).getPackageName());

        List<MoreApp> builtIn = AppHelper.parseMoreApps(app, "");
        // An empty string falls back to the built-in list of 16, while broken JSON and a JSON null
        // give an empty list instead.
        assertEquals(16, builtIn.size());
        for (MoreApp moreApp : builtIn) {
            assertFalse(moreApp.getPackageName().equals("com.a4u.applock"));
        }
        assertEquals(builtIn.size(), AppHelper.getMoreApps(app).size());
        assertTrue(AppHelper.parseMoreApps(app, "{broken").isEmpty());
        assertTrue(AppHelper.parseMoreApps(app, "null").isEmpty());
    }

    @Test
    public void adsConfigDatesAndRemoteDefaults() {
        // An unparsable value in the third position still leaves canShowOther true, and a null
        // date counts as passed.
        AdsConfig config = new AdsConfig("01012000", "01012999", "not a date");
        assertTrue(config.canShowAds());
        assertFalse(config.isDatePassed("01012999"));
        assertTrue(config.canShowOther());
        assertTrue(config.isDatePassed(null));

        // No remote config: the built-in dates, long passed, and 90 s between interstitials.
        assertTrue(AppHelper.getAdsConfig(app).canShowAds());
        assertEquals(90000L, AppHelper.getInterstitialFrequency(app));
    }

    @Test
    public void startingTheAppRecordsNoAdConsentTheUserNeverGave() {
        // The application ran initAds at start; the user was never asked.
        SharedPreferences sdk = app.getSharedPreferences("com.startapp.sdk", Context.MODE_PRIVATE);
        // The default passed is true, so reading false proves each key was written as false and is
        // not merely absent.
        assertFalse(sdk.getBoolean("consentApc", true));
        assertFalse(sdk.getBoolean("consent_pas", true));
    }
}
