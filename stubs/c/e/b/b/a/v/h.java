/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.v;

import android.view.View;

import java.util.WeakHashMap;

/** Holder of a native ad view, kept per view. */
public class h {
    public static WeakHashMap<View, h> a = new WeakHashMap<>();
}
