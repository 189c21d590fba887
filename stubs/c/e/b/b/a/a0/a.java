/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.a0;

import android.app.Activity;
import android.content.Context;

import c.e.b.b.a.e_2;
import c.e.b.b.a.i;
import c.e.b.b.a.j;

/** An interstitial ad. {@code a(..)} loads one; with no ad server the callback hears no fill. */
public class a {
    public i callback;

    public static void a(Context context, String adUnitId, e_2 request, b_2 loadCallback) {
        e_2.answerNoFill(() -> loadCallback.a(j.noFill()));
    }

    public void b(i callback) {
        this.callback = callback;
    }

    /** Shows the ad: here only its callbacks run. */
    public void c(Activity activity) {
        if (callback != null) {
            // Shown, then dismissed, fire at once; the SDK dismisses only when the user closes it.
            callback.d();
            callback.a();
        }
    }
}
