package com.a4u.applock;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;

import app.lock.reset.Prefs;

import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.fragment.Settings;

import org.junit.Test;

public class DarkModeTest extends AppTestCase {

    @Test
    public void theStoredSettingAppliesAtStartAndEachChangeSetsTheNightMode() {
        Prefs.getInstance(app).putString(app.getString(R.string.key_dark_mode), "2");
        ((MainApplication) app).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        Prefs.getInstance(app).putString(app.getString(R.string.key_security_email), "owner@example.com");
        Settings settings = (Settings) start(MainActivity.class).pagerAdapter.getFragment(2);
        ListPreference darkMode = (ListPreference) settings.findPreference(app.getString(R.string.key_dark_mode));
        darkMode.setValue("1");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        darkMode.setValue("0");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        darkMode.setValue("2");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
