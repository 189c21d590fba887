/*
 * Sets up the ad library, then applies the dark-mode setting, once per process and before any
 * activity is created.
 */
package com.a4u.applock;

import androidx.multidex.MultiDexApplication;

import app.ads.AppHelper;
import app.lock.reset.DarkModeHelper;

public class MainApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.initAds(this);
        DarkModeHelper.applyDarkMode(this);
    }

}
