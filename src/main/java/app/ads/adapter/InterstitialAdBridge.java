/*
 * Forwards its two callbacks to the listener with the stored adapter; InterstitialLoadBridge.b
 * creates one and attaches it to each loaded ad.
 */
package app.ads.adapter;

import c.e.b.b.a.b0.q;
import c.e.b.b.a.i;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class InterstitialAdBridge extends i {
    public final AbstractAdViewAdapter adapter;
    public final q     listener;

    public InterstitialAdBridge(AbstractAdViewAdapter adapter, q listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void a() {
        this.listener.v(this.adapter);
    }

    @Override
    public void d() {
        this.listener.y(this.adapter);
    }
}
