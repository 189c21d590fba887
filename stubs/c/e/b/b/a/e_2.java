/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a;

import android.os.Handler;
import android.os.Looper;

/** An ad request, built with {@code new e_2.a().c()}. */
public class e_2 {

    /** Answers a request on the main looper, as the SDK does: here always with no fill. */
    public static void answerNoFill(Runnable noFill) {
        new Handler(Looper.getMainLooper()).post(noFill);
    }

    public static class a {
        public e_2 c() {
            return new e_2();
        }
    }
}
