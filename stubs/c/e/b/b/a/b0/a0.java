/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.b0;

import android.view.View;

import java.util.Map;

/** Native ad mapper: holds the assets of a native ad for mediation. */
public class a0 {
    public Object headline, images, body, icon, callToAction, advertiser, starRating, store, price, videoController, mediaContent;
    public boolean overrideImpressionRecording, overrideClickHandling;

    public void z(Object headline) { this.headline = headline; }

    public void B(Object images) { this.images = images; }

    public void v(Object body) { this.body = body; }

    public void A(Object icon) { this.icon = icon; }

    public void w(Object callToAction) { this.callToAction = callToAction; }

    public void u(Object advertiser) { this.advertiser = advertiser; }

    public void G(Object starRating) { this.starRating = starRating; }

    public void H(Object store) { this.store = store; }

    public void F(Object price) { this.price = price; }

    public void L(Object videoController) { this.videoController = videoController; }

    public void K(Object mediaContent) { this.mediaContent = mediaContent; }

    public void E(boolean override) { overrideImpressionRecording = override; }

    public void D(boolean override) { overrideClickHandling = override; }

    public void I(View view, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }
}
