package app.lock.reset;

import android.os.Build;

public class PackageFlags {
    public static final int FLAGS;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // PackageManager.GET_UNINSTALLED_PACKAGES
        FLAGS = 8192;
    }
}
