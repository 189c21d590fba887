/*
 * Relays callbacks from the ad library to one listener. Every override except q() calls a single
 * listener method, passing the adapter first and then its own arguments, and no state is kept
 * between calls. Only loaded ads passed to a(e_2) are changed on the way, each one wrapped in a
 * new NativeAdMapper.
 */
package app.ads.adapter;

import c.e.b.b.a.b0.t;
import c.e.b.b.a.b_2;
import c.e.b.b.a.j;
import c.e.b.b.a.v.d_2;
import c.e.b.b.a.v.e_2;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * Forwards ad events and loaded native ads to the mediation native listener.
 */
public final class NativeAdBridge extends b_2
        implements e_2.a, d_2.b_2, d_2.a {

    /**
     * Passed as the first argument of every forwarded call, so the listener can tell which adapter
     * an event belongs to.
     */
    public final AbstractAdViewAdapter adapter;
    public final t listener;

    public NativeAdBridge(AbstractAdViewAdapter adapter,
                          t listener) {
        this.adapter = adapter;
            this.listener = listener;
    }

    @Override
    public final void g() {
        listener.i(adapter);
    }

    @Override
    public final void k0() {
        listener.l(adapter);
    }

    @Override
    public final void h(j errorCode) {
        listener.c(adapter, errorCode);
    }

    @Override
    public final void j() {
        listener.x(adapter);
    }

    /**
     * Each loaded ad is wrapped in a new NativeAdMapper before it reaches the listener.
     */
    @Override
    public final void a(e_2 ad) {
        NativeAdMapper adMapper = new NativeAdMapper(ad);
        listener.w(adapter, adMapper);
    }

    @Override
    public final void r() {
        listener.b(adapter);
    }

    @Override
    public final void f(d_2 ad, String assetName) {
        // The ad and asset name are passed on unchanged.
        listener.q(adapter, ad, assetName);
    }

    /**
     * This event is not forwarded to the listener.
     */
    @Override
    public final void q() {
    }

    @Override
    public final void b(d_2 ad) {
        listener.o(adapter, ad);
    }
}
