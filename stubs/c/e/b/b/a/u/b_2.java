/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.u;

/** App event listener. */
public interface b_2 {
    void c(String name, String data);
}
