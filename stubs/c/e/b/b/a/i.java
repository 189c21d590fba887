/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a;

/** Full-screen content callback: dismissed, shown. */
public abstract class i {
    public void a() {
    }

    public void d() {
    }
}
