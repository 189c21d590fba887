/*
 * Wraps an f_2 size and delegates width, height, equality, hashing and text form to it, so two
 * AdSize instances are equal exactly when their delegates are equal. The preset constants are
 * built through the three-argument constructor.
 */
package app.ads.size;

import androidx.annotation.RecentlyNonNull;

import c.e.b.b.a.f_2;

@Deprecated
public final class AdSize {
    /**
     * Uses -1 and -2 instead of pixel sizes; they go to f_2 unchecked.
     */
    @RecentlyNonNull public static final AdSize SMART_BANNER      = new AdSize( -1, -2, "mb");
    @RecentlyNonNull public static final AdSize BANNER            = new AdSize(320, 50, "mb");
    @RecentlyNonNull public static final AdSize MEDIUM_RECTANGLE  = new AdSize(300, 250, "as");
    @RecentlyNonNull public static final AdSize FULL_BANNER       = new AdSize(468, 60, "as");
    @RecentlyNonNull public static final AdSize LEADERBOARD       = new AdSize(728, 90, "as");
    @RecentlyNonNull public static final AdSize WIDE_SKYSCRAPER   = new AdSize(160, 600, "as");

    public final f_2 delegate;

    /**
     * The third argument is discarded, so it never affects equals, hashCode or toString.
     */
    public AdSize(int width, int height, String unused) {
        this(new f_2(width, height));
    }

    public int getWidth() {
        return delegate.b();
    }

    public int getHeight() {
        return delegate.d();
    }

    @Override
    public final boolean equals(@RecentlyNonNull Object other) {
        // Also returns false for null, since instanceof is false for null.
        if (!(other instanceof AdSize)) {
            return false;
        }

        AdSize adSize = (AdSize) other;
        return delegate.equals(adSize.delegate);
    }

    @Override
    public final int hashCode() {
        return delegate.hashCode();
    }

    @Override
    @RecentlyNonNull
    public final String toString() {
        return delegate.toString();
    }

    public AdSize(@RecentlyNonNull f_2 delegate) {
        this.delegate = delegate;
    }
}
