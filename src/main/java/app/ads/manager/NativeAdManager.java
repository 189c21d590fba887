/*
 * Holds at most one loaded ad from two sources. The constructor requests from the first source,
 * and only a failed request there, reported through h, starts the second in loadStartAppAd.
 * populateNativeAdView prefers the first source's ad and picks the matching layout. Once destroy()
 * sets destroyed, every late callback drops its result, so nothing is stored after teardown.
 */
package app.ads.manager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.AppHelper;
import app.ads.R;
import c.e.b.b.a.b_2;
import c.e.b.b.a.j;
import c.e.b.b.a.v.e_2;

import com.startapp.sdk.ads.nativead.StartAppNativeAd;

/**
 * Loads one native ad where ads are allowed: AdMob first, StartApp when AdMob has none.
 */
public class NativeAdManager {

    public final Activity activity;
    public e_2 nativeAd;
    public StartAppNativeAd.NativeAdDetails startAppAd;
    public boolean destroyed;

    public NativeAdManager(Activity activity) {
        this.activity = activity;
        if (!AppHelper.isProVersionPurchased(activity) && AppHelper.getAdsConfig(activity).canShowAds()) {
            e_2.load(activity, "ca-app-pub-0000000000000000/0000000000", ad -> {
                // An ad arriving after destroy() is destroyed at once instead of being kept.
                if (destroyed) ad.destroy();
                else nativeAd = ad;
            }, new b_2() {
                @Override
                public void h(j error) {
                    loadStartAppAd();
                }
            });
        }
    }

    public final void loadStartAppAd() {
        if (destroyed) return;
        new StartAppNativeAd(activity).loadAd(new StartAppNativeAd.AdEventListener() {
            @Override
            public void onReceiveAd(StartAppNativeAd ad) {
                // Only the first of the returned ads is kept; an empty list, like a failed load,
                // leaves no ad.
                if (!destroyed && !ad.getNativeAds().isEmpty()) startAppAd = ad.getNativeAds().get(0);
            }

            @Override
            public void onFailedToReceiveAd(StartAppNativeAd ad) {
            }
        });
    }

    public boolean isAdReady() {
        return nativeAd != null || startAppAd != null;
    }

    /**
     * Inflates the layout of the loaded ad into container and fills it.
     *
     * @return false when no ad is loaded
     */
    public boolean populateNativeAdView(FrameLayout container, int admobLayout, int startappLayout) {
        if (!isAdReady()) {
            return false;
        }
        // Both layouts must contain the ad_headline and ad_icon views used below. The view is
        // inflated unattached and then becomes the container's only child.
        View view = activity.getLayoutInflater().inflate(nativeAd != null ? admobLayout : startappLayout, container, false);
        TextView headline = view.findViewById(R.id.ad_headline);
        ImageView icon = view.findViewById(R.id.ad_icon);
        if (nativeAd != null) {
            headline.setText(String.valueOf(nativeAd.d()));
            // The icon is set only when e() returns a Drawable; otherwise the layout's own image
            // stays.
            if (nativeAd.e() instanceof Drawable) icon.setImageDrawable((Drawable) nativeAd.e());
        } else {
            headline.setText(startAppAd.getTitle());
            icon.setImageBitmap(startAppAd.getImageBitmap());
        }
        container.removeAllViews();
        container.addView(view);
        return true;
    }

    public void destroy() {
        // Set first so that callbacks still in flight see it and discard their results.
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        startAppAd = null;
    }
}
