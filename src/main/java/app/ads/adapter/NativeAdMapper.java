/*
 * The constructor reads each value from the wrapped ad through its getters and passes it to the
 * matching setter inherited from a0. Two of those setters receive a constant true rather than a
 * value from the ad.
 */
package app.ads.adapter;

import android.view.View;

import c.e.b.b.a.b0.a0;
import c.e.b.b.a.v.e_2;
import c.e.b.b.a.v.h;

import com.google.android.gms.ads.formats.zzg;

import java.util.Map;

/**
 * Copies the assets of a loaded native ad into this mapper.
 */
public final class NativeAdMapper extends a0 {
    /**
     * Kept on the mapper after the constructor has read every asset from it once.
     */
    public final e_2 nativeAd;

    public NativeAdMapper(e_2 nativeAd) {
        this.nativeAd = nativeAd;

        z(nativeAd.d());
        B(nativeAd.f());
        v(nativeAd.b());
        A(nativeAd.e());
        w(nativeAd.c());
        u(nativeAd.a());
        G(nativeAd.h());
        H(nativeAd.i());
        F(nativeAd.g());
        L(nativeAd.k());
        // These two flags are fixed at true for every ad, whatever the wrapped ad reports.
        E(true);
        D(true);
        K(nativeAd.j());
    }

    @Override
    public final void I(View view, Map<String, View> clickableAssetViews,
                        Map<String, View> nonClickableAssetViews) {
        if (view instanceof zzg) {
            throw null;
        }

        h nativeAdViewHolder = h.a.get(view);
        if (nativeAdViewHolder != null) {
            throw null;
        }
    }
}
