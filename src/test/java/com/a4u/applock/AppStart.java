/*
 * Launches the app in Robolectric the way a home screen would and prints what its first screen
 * shows. start() asks the package manager which activities in this package answer a MAIN/LAUNCHER
 * intent and loads the first one's class by name. It then drives that activity through setup().
 * print() walks the decor view depth first, so buttons and texts come out in layout order.
 */
package com.a4u.applock;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Starts the app on Robolectric as a launcher would: the application from the manifest, then the
 * manifest's launcher activity, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // When several activities match, only the first is started. An empty list makes get(0)
        // throw.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, PackageManager.MATCH_ALL);
        String launcher = launchers.get(0).activityInfo.name;
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Launcher activity: " + launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launcher);
        // The launch intent is passed in, so the activity reads the same intent through
        // getIntent() that a real launch would give it.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view returns here together with its whole subtree, so its hidden
        // children never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView because Button extends TextView. A disabled button gets
        // a "(done)" suffix. TextViews with empty text are left out.
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + (view.isEnabled() ? "" : " (done)") + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
