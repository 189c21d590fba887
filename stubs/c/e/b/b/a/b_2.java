/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a;

/** Ad listener: closed, failed to load, impression, clicked, loaded, opened. */
public abstract class b_2 {
    public void g() {
    }

    public void h(j error) {
    }

    public void j() {
    }

    public void k0() {
    }

    public void q() {
    }

    public void r() {
    }
}
