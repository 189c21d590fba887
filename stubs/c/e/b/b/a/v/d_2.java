/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.v;

/** A custom template native ad, with its click and loaded listeners. */
public interface d_2 {
    interface a {
        void f(d_2 ad, String assetName);
    }

    interface b_2 {
        void b(d_2 ad);
    }
}
