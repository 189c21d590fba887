/*
 * Two static theme helpers: one reads the accent color attribute from a context's theme, and one
 * tints a drawable on any API level.
 */
package app.style.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import app.style.AttrIds;

public class ThemeUtils {
    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references to the final value. If the attribute is
        // missing, value.data keeps its default of 0.
        context.getTheme().resolveAttribute(AttrIds.colorAccent, value, true);
        return value.data;
    }

    public static void tintDrawable(@Nullable Drawable drawable, int color) {
        if (drawable == null) return;
        // setTint exists only from API 21, so older versions use a SRC_ATOP color filter, which
        // paints the color over the drawable's opaque pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
