package app.lock.reset;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.a4u.applock.R;

public class DarkModeHelper {

    /**
     * Setting 0 follows the system theme on Android 10 (Q) and later and falls back to
     * automatic (time of day) mode below that. Values other than 0, 1 and 2 leave the night mode unchanged.
     */
    public static void applyDarkMode(@NonNull Context context) {
        int darkMode = getDarkModeSetting(context);
        switch (darkMode) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Follow system
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    // Automatic, by time of day
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                }
                break;
            case 1:
                // Disable dark mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                // Enable dark mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

    public static int getDarkModeSetting(@NonNull Context context) {
        // The value is stored as a string and defaults to "0" when unset. A non-numeric stored
        // value makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).
                getString(context.getString(R.string.key_dark_mode), "0"));
    }

}
