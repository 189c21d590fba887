/*
 * Relays callbacks to a mediation listener. Each overridden method calls one listener method,
 * always passing the stored adapter first, and the two methods that take arguments pass them
 * through unchanged.
 */
package app.ads.adapter;

import c.e.b.b.a.b0.k;
import c.e.b.b.a.j;
import c.e.b.b.e.a.sm;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdListenerBridge extends c.e.b.b.a.b_2 implements c.e.b.b.a.u.b_2, sm {
    /**
     * Sent as the first argument of every forwarded call and never reassigned after construction.
     */
    public final AbstractAdViewAdapter adapter;
    public final k listener;

    public AdListenerBridge(AbstractAdViewAdapter adapter, k listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void g() {
        listener.a(adapter);
    }

    @Override
    public final void k0() {
        listener.h(adapter);
    }

    @Override
    public final void q() {
        listener.j(adapter);
    }

    @Override
    public final void r() {
        listener.u(adapter);
    }

    @Override
    public final void c(String eventName, String eventData) {
        listener.m(adapter, eventName, eventData);
    }

    @Override
    public final void h(j error) {
        listener.g(adapter, error);
    }
}
