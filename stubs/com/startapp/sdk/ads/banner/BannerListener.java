/*
 * Stand-in for the StartApp SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no ad".
 */
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onImpression(View view);

    void onClick(View view);
}
