/*
 * Stand-in for the StartApp SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no ad".
 */
package com.startapp.sdk.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** A native ad request: {@code loadAd} reports once on the main looper; {@code getNativeAds} the ads loaded. */
public class StartAppNativeAd {
    public final List<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        // Always reports failure and never fills nativeAds, so getNativeAds stays empty.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }

    public List<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }

    public interface AdEventListener {
        void onReceiveAd(StartAppNativeAd ad);

        void onFailedToReceiveAd(StartAppNativeAd ad);
    }

    public interface NativeAdDetails {
        String getTitle();

        Bitmap getImageBitmap();
    }
}
