/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a;

import android.content.Context;

/** SDK entry point: {@code a(Context, listener)} initialises and calls the listener once. */
public class m {

    public interface Listener {
        void a(Object initializationStatus);
    }

    public static void a(Context context, Listener listener) {
        if (listener != null) {
            // Synchronous, with a null status; the SDK answers later with a real status.
            listener.a(null);
        }
    }
}
