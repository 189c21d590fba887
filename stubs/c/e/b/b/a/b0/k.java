/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.b0;

import c.e.b.b.a.j;

import com.google.ads.mediation.AbstractAdViewAdapter;

/** Mediation banner listener. */
public interface k {
    void a(AbstractAdViewAdapter adapter);

    void h(AbstractAdViewAdapter adapter);

    void j(AbstractAdViewAdapter adapter);

    void u(AbstractAdViewAdapter adapter);

    void m(AbstractAdViewAdapter adapter, String name, String data);

    void g(AbstractAdViewAdapter adapter, j error);
}
