/*
 * Holds the lookup flag AppIconLoadTask passes when resolving an ApplicationInfo.
 */
package app.lock.reset;

import android.content.pm.PackageManager;

public class PackageFlags {
    public static final int FLAGS;

    static {
        FLAGS = PackageManager.GET_UNINSTALLED_PACKAGES;
    }
}
