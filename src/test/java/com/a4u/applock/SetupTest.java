/*
 * Robolectric tests of the Splash setup screen. With usage-stats access denied, overlays off and
 * no pattern, every step button is enabled and Start is hidden. The steps are then met one by one
 * until Start opens MainActivity. When all three conditions hold before launch, Splash finishes at
 * once, starts LockService and opens the self-unlock screen of the theme stored in the default
 * shared preferences. Usage access is faked through the shadow AppOpsManager and overlay
 * permission through ShadowSettings. Both are set before start, and the first test re-reads them
 * later with updateStartButton.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import app.lock.reset.LockUtils;

import com.a4u.applock.activity.CreatePattern;
import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.activity.PatternSelfUnlock;
import com.a4u.applock.activity.PinSelfUnlock;
import com.a4u.applock.activity.Splash;
import com.a4u.applock.service.LockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class SetupTest extends AppTestCase {

    /**
     * Sets the usage-stats app-op for this app's uid and package on the shadow AppOpsManager; mode
     * is one of AppOpsManager's MODE_ constants, and only MODE_ALLOWED counts as granted here.
     */
    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void withNothingGrantedShowsThreeStepsAndNoStart() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(false);
        Splash splash = start(Splash.class);

        // All three steps start enabled; a step's button turns disabled once its condition holds,
        // as step 1 shows below.
        for (int id : new int[]{R.id.btn_step_1, R.id.btn_step_2, R.id.btn_step_3}) {
            assertTrue(splash.findViewById(id).isEnabled());
        }
        assertEquals(View.VISIBLE, splash.findViewById(R.id.cv_step_2).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.cv_step_3).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_start).getVisibility());

        // Step 1 opens the pattern screen; once a pattern is saved the step is done, and with the
        // other steps still missing Start stays hidden.
        click(splash.findViewById(R.id.btn_step_1));
        Intent createPattern = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(CreatePattern.class.getName(), createPattern.getComponent().getClassName());
        // The test never draws on CreatePattern, so the pattern is saved directly before the
        // result is delivered; the step counts as done only because a stored pattern exists when
        // the result arrives.
        LockUtils.saveGesture(app, dots(0, 1, 2));
        shadowOf(splash).receiveResult(createPattern, android.app.Activity.RESULT_OK, null);
        assertFalse(splash.findViewById(R.id.btn_step_1).isEnabled());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_start).getVisibility());

        // Usage access opens the system screen, then the how-to dialog a second later.
        click(splash.findViewById(R.id.btn_step_2));
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
        // The how-to screen is started only after a 1000 ms delay, so the looper is advanced by
        // that much before the next started intent is read.
        idleFor(1000);
        Intent howTo = nextStarted();
        assertEquals(com.a4u.applock.activity.PermissionDialog.class.getName(), howTo.getComponent().getClassName());
        // The started intent is launched by hand so the test can check that OK on its dialog
        // finishes the hosting activity.
        android.app.Activity dialogScreen = start(com.a4u.applock.activity.PermissionDialog.class, howTo);
        click(latestDialog().findViewById(R.id.btn_ok));
        assertTrue(dialogScreen.isFinishing());

        // With every step met, Start shows and opens the main screen.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // Called explicitly so the button reflects the new permission state without restarting
        // Splash.
        splash.updateStartButton();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_start).getVisibility());
        click(splash.findViewById(R.id.btn_start));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withAllStepsMetStartsServiceAndSelfUnlockOfTheChosenTheme() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        LockUtils.saveGesture(app, dots(0, 1, 2));
        Splash splash = start(Splash.class);

        // With every step already met, Splash finishes during start instead of showing the steps.
        assertTrue(splash.isFinishing());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent unlock = nextStarted();
        assertEquals(PatternSelfUnlock.class.getName(), unlock.getComponent().getClassName());
        // The self-unlock screen is told to guard this app's own package.
        assertEquals("com.a4u.applock", unlock.getStringExtra("lock_package_name"));

        // Theme "1" in the default preferences file (package name plus _preferences) selects the
        // PIN screen; with no theme set, the pattern screen opened above.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.key_theme), "1").commit();
        start(Splash.class);
        // Consumes the service start from the second launch so that only the activity intent is
        // checked next.
        shadowOf(app).getNextStartedService();
        assertEquals(PinSelfUnlock.class.getName(), nextStarted().getComponent().getClassName());
    }
}
