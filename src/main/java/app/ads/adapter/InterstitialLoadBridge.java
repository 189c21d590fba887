/*
 * Handles a load result. A failure forwards its error to the listener, while a success stores the
 * ad on the adapter, attaches an InterstitialAdBridge, then notifies the listener.
 */
package app.ads.adapter;

import c.e.b.b.a.a0.a;
import c.e.b.b.a.a0.b_2;
import c.e.b.b.a.b0.q;
import c.e.b.b.a.j;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class InterstitialLoadBridge extends b_2 {
    public final AbstractAdViewAdapter adapter;
    public final q     listener;

    public InterstitialLoadBridge(AbstractAdViewAdapter adapter, q listener) {
        this.adapter = adapter;
        this.listener = listener;
    }


    @Override
    public void a(j error) {
        listener.s(adapter, error);
    }

    @Override
    public void b(Object interstitialAd) {
        // Throws ClassCastException if the loaded object is not an instance of a.
        a ad = (a) interstitialAd;
        // Stored before the listener hears of it, so the adapter already holds the ad when t runs.
        adapter.mInterstitialAd = ad;
        ad.b(new InterstitialAdBridge(adapter, listener));
        listener.t(adapter);
    }
}
