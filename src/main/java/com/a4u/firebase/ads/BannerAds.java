/*
 * Shows a horizontally centred ad strip. It first requests an AdMob AdView, and when that
 * listener's h callback runs it adds a StartApp Banner instead. Whichever view reports content is
 * made visible and the other is hidden. Requests are made only when AppHelper reports no pro
 * purchase and the ads config allows ads. The showAds and destroyed flags are shared by every load
 * method and callback. pause, resume and destroy reach only the AdView.
 */
package com.a4u.firebase.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.ads.AppHelper;
import c.e.b.b.a.b_2;
import c.e.b.b.a.e_2;
import c.e.b.b.a.f_2;
import c.e.b.b.a.j;

import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;

public class BannerAds extends LinearLayout {

    /**
     * When false, both load methods return at once and no callback makes a view visible.
     */
    public boolean showAds = true;
    /**
     * Set on the first StartApp failure and never cleared in this class, so that path retries
     * AdMob at most once per view.
     */
    public boolean failed;
    /**
     * Set by destroy so that loads and late callbacks stop.
     */
    public boolean destroyed;
    public Banner banner;
    public AdView adView;

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        if (!AppHelper.isProVersionPurchased(context) && AppHelper.getAdsConfig(context).canShowAds()) {
            loadAdView();
        }
    }

    private f_2 getAdSize() {
        // Use the screen width in dp as the ad width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        // Pixels to dp, e.g. 1080 px at density 2.75 gives 392 (the cast truncates 392.7).
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // Adaptive ad size for the computed width.
        return f_2.a(getContext(), adWidth);
    }

    public final void loadAdView() {
        if (!showAds || destroyed) return;
        // The AdView and its listener are built once; later calls reuse them and only send a new
        // request.
        if (adView == null) {
            adView = new AdView(getContext());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(getAdSize());
            addView(adView);
            adView.setAdListener(new b_2() {
                @Override
                public void q() {
                    if (destroyed) return;
                    if (showAds)
                        adView.setVisibility(VISIBLE);
                    if (banner != null)
                        banner.setVisibility(GONE);
                }

                @Override
                public void g() {
                    // Calls loadAdView again, which reuses the existing view and issues another
                    // request.
                    loadAdView();
                }

                @Override
                public void h(@NonNull j loadAdError) {
                    // Fall back to the StartApp banner.
                    loadBanner();
                }
            });
        }
        // Stays GONE, taking no layout space, until q reports content.
        adView.setVisibility(GONE);
        e_2 adRequest = new e_2
                .a()
                .c();
        adView.b(adRequest);
    }

    public final void loadBanner() {
        if (!showAds || destroyed) return;
        // Removes the old banner first, so at most one StartApp banner stays in the layout.
        if (banner != null) removeView(banner);
        banner = new Banner(getContext(), new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if (destroyed) return;
                if (showAds)
                    banner.setVisibility(VISIBLE);
                if (adView != null)
                    adView.setVisibility(GONE);
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Retry the AdMob banner only once.
                if (!failed) {
                    // The flag is set before loadAdView, so a second StartApp failure cannot start
                    // another AdMob retry.
                    failed = true;
                    loadAdView();
                }
            }

            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
            }
        });
        banner.setVisibility(GONE);
        addView(banner);
    }

    public void destroy() {
        // The flag is set first, so callbacks arriving after this return early.
        destroyed = true;
        if (adView != null)
            adView.a();
    }

    public void pause() {
        if (adView != null)
            adView.c();
    }

    public void resume() {
        if (adView != null)
            adView.d();
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        if (adView != null)
            adView.setVisibility(showAds ? VISIBLE : GONE);
        if (banner != null)
            banner.setVisibility(showAds ? VISIBLE : GONE);
        // Unlike the visibility changes above, this sends a new request, and loadAdView still
        // returns early if showAds is false.
        if (!AppHelper.isProVersionPurchased(getContext()) && AppHelper.getAdsConfig(getContext()).canShowAds()) {
            loadAdView();
        }
    }
}
