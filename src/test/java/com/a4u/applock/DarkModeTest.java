/*
 * Follows the dark mode setting from storage into the night mode of the app and of the open
 * screen. The stored value takes effect when the application's onCreate runs. After that, each new
 * value set on MainActivity's settings list changes AppCompat's default night mode. A fixed choice
 * also changes the night bits of the screen's configuration. As the assertions show, "0" follows
 * the system, "1" is off and "2" is on.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;

import app.lock.reset.Prefs;

import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.fragment.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DarkModeTest extends AppTestCase {

    /** The shown settings page's dark mode list (a recreated screen keeps its restored pages). */
    private ListPreference darkMode(MainActivity main) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Settings) {
                return (ListPreference) ((Settings) fragment).findPreference(app.getString(R.string.key_dark_mode));
            }
        }
        throw new AssertionError("no settings page");
    }

    private static int nightMode(MainActivity main) {
        // Keeps only the night bits of uiMode, so the result is UI_MODE_NIGHT_YES,
        // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        return main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void theStoredSettingAppliesAtStartAndEachChangeSetsTheNightModeOfTheOpenScreen() {
        Prefs.getInstance(app).putString(app.getString(R.string.key_dark_mode), "2");
        ((MainApplication) app).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        Prefs.getInstance(app).putString(app.getString(R.string.key_security_email), "owner@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(controller.get()));
        // The list is looked up again after every change, because applying a night mode may
        // recreate the screen with new fragment instances. The idle lets that work run first.
        darkMode(controller.get()).setValue("1");
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode(controller.get()));
        darkMode(controller.get()).setValue("0");
        idle();
        // Only the default mode is checked here, since the screen's uiMode under follow-system
        // depends on the emulated device.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        darkMode(controller.get()).setValue("2");
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(controller.get()));
    }
}
