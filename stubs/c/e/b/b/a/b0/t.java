/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.b0;

import c.e.b.b.a.j;
import c.e.b.b.a.v.d_2;

import com.google.ads.mediation.AbstractAdViewAdapter;

/** Mediation native listener. */
public interface t {
    void i(AbstractAdViewAdapter adapter);

    void l(AbstractAdViewAdapter adapter);

    void c(AbstractAdViewAdapter adapter, j error);

    void x(AbstractAdViewAdapter adapter);

    void w(AbstractAdViewAdapter adapter, a0 mapper);

    void b(AbstractAdViewAdapter adapter);

    void q(AbstractAdViewAdapter adapter, d_2 ad, String click);

    void o(AbstractAdViewAdapter adapter, d_2 ad);
}
