/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.a0;

import c.e.b.b.a.j;

/** Interstitial load callback: failed, loaded. */
public abstract class b_2 {
    public void a(j error) {
    }

    public void b(Object interstitialAd) {
    }
}
