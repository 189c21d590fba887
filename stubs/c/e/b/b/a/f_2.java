/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a;

import android.content.Context;

/** An ad size in dp. */
public class f_2 {
    public final int width;
    public final int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Adaptive banner for the given width: about 15% of it, between 50 and 90 dp high. */
    public static f_2 a(Context context, int width) {
        // Ignores the context, unlike the SDK, which sizes by the screen; width 320 gives 48,
        // raised to 50.
        return new f_2(width, Math.max(50, Math.min(90, Math.round(width * 0.15f))));
    }

    public int b() {
        return width;
    }

    public int d() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && ((f_2) o).width == width && ((f_2) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return (width == -1 ? "FULL" : String.valueOf(width)) + "x" + (height == -2 ? "AUTO" : String.valueOf(height)) + "_as";
    }
}
