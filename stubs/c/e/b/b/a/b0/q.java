/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.b0;

import c.e.b.b.a.j;

import com.google.ads.mediation.AbstractAdViewAdapter;

/** Mediation interstitial listener. */
public interface q {
    void v(AbstractAdViewAdapter adapter);

    void y(AbstractAdViewAdapter adapter);

    void s(AbstractAdViewAdapter adapter, j error);

    void t(AbstractAdViewAdapter adapter);
}
