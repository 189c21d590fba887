/*
 * Stand-in for the StartApp SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no ad".
 */
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner that loads as soon as it is made and reports the result once on the main looper. */
public class Banner extends FrameLayout {
    public final BannerListener listener;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
        // Posts one failure every time; onReceiveAd is never called.
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(this));
    }
}
