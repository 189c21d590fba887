/*
 * Wraps the app's default SharedPreferences behind a shared instance with typed getters and
 * setters. getInstance creates that instance on first use from the application context. Getters
 * fall back to an empty string or false. Writes go through apply, so they reach disk in the
 * background while reads in this process see the new value at once.
 */
package app.lock.reset;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

public class Prefs {

    public static Prefs instance;

    public final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Storing the application context keeps an Activity that was passed in from being held by the
     * static instance.
     */
    public static Prefs getInstance(@NonNull final Context context) {
        if (instance == null) {
            instance = new Prefs(context.getApplicationContext());
        }
        return instance;
    }

    //------------------------------------------------------------
    // String Preferences
    //------------------------------------------------------------

    public String getString(String key) {
        return getStringWithDefault(key, "");
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply returns before the value is written to disk.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    //------------------------------------------------------------
    // Boolean preferences
    //------------------------------------------------------------

    public boolean getBoolean(String key) {
        return getBooleanWithDefault(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    //------------------------------------------------------------
    // Preferences
    //------------------------------------------------------------

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is passed straight through, so it fires for changes to any key in the
        // default preferences.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
