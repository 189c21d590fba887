/*
 * Tests the Settings fragment on MainActivity's third page, granting the account and contacts
 * permissions before each opening. Without a stored security email, a dialog asking for one
 * appears, so tests that don't need it store an address beforehand. The tests cover switching from
 * pattern to PIN through CreatePin's result, checking and trimming the email, and recreating the
 * email dialog on rotation without saving. They also run the remove-ads billing flow before and
 * after the fragment's view is rebuilt.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ads.AppHelper;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.activity.CreatePin;
import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.fragment.Settings;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestCase {

    private Settings openSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = start(MainActivity.class);
        return (Settings) main.pagerAdapter.getFragment(2);
    }

    @Test
    public void switchingTheThemeToPinCreatesAPinAndDeletesThePattern() {
        Prefs.getInstance(app).putString(app.getString(R.string.key_security_email), "owner@example.com");
        LockUtils.saveGesture(app, dots(0, 1, 2));
        Settings settings = openSettings();

        // Choosing theme "1" starts CreatePin for a result, and the pattern stays until that
        // result comes back.
        settings.themePreference.setValue("1");
        idle();
        Intent createPin = shadowOf(settings.activity).getNextStartedActivityForResult().intent;
        assertEquals(CreatePin.class.getName(), createPin.getComponent().getClassName());
        assertTrue(LockUtils.hasGesture(app));

        // The passcode is stored before RESULT_OK is delivered. On that result the gesture is
        // deleted and the path line preference is hidden.
        LockUtils.savePasscode(app, "1234");
        shadowOf(settings.activity).receiveResult(createPin, Activity.RESULT_OK, null);
        idle();
        assertFalse(LockUtils.hasGesture(app));
        assertTrue(LockUtils.hasPasscode(app));
        assertFalse(settings.pathLinePreference.isVisible());
    }

    @Test
    public void securityEmailDialogRefusesAMalformedAddressAndStoresAGoodOne() {
        Settings settings = openSettings();
        AlertDialog dialog = (AlertDialog) latestDialog();
        EditText email = dialog.findViewById(R.id.et_security_email);

        email.setText("not an address");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A malformed address sets the field error, keeps the dialog open and stores nothing.
        assertEquals(app.getString(R.string.msg_email_is_incorrect), ((TextInputLayout) dialog.findViewById(R.id.til_security_email)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals("", Prefs.getInstance(app).getString(app.getString(R.string.key_security_email)));

        // Surrounding spaces are trimmed before the address is saved, and the preference summary
        // then shows the stored value.
        email.setText(" me@example.com ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("me@example.com", Prefs.getInstance(app).getString(app.getString(R.string.key_security_email)));
        assertEquals("me@example.com", settings.emailPreference.getSummary().toString());
    }

    @Test
    public void turningTheScreenWithTheEmailDialogOpenAsksAgainWithoutSaving() {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Built through a controller so configurationChange can recreate the activity. setup runs
        // it through to resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.et_security_email)).setText("me@example.com");

        // Switching to landscape recreates the activity. The old dialog is dismissed, the typed
        // address is not saved, and a new email dialog shows.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("", Prefs.getInstance(app).getString(app.getString(R.string.key_security_email)));
        assertNotSame(dialog, latestDialog());
        assertTrue(latestDialog().isShowing());
        assertTrue(latestDialog().findViewById(R.id.et_security_email) != null);
    }

    @Test
    public void removeAdsRunsTheBillingFlowWhichEndsUnpaid() {
        Prefs.getInstance(app).putString(app.getString(R.string.key_security_email), "owner@example.com");
        Settings settings = openSettings();
        // The remove-ads preference is visible before any purchase is recorded.
        assertTrue(settings.adsPreference.isVisible());
        // The purchased flag is set first so the test can see the billing flow reset it to false
        // when it ends unpaid.
        AppHelper.setProVersionPurchased(app, true);

        settings.adsPreference.performClick();
        idle();
        assertFalse(AppHelper.isProVersionPurchased(app));
        assertTrue(settings.adsPreference.isVisible());
        // The billing flow records the asserted package as the last loaded package.
        assertEquals("com.android.vending", Prefs.getInstance(app).getString("last_load_package_name"));

        // The view is rebuilt while the fragment stays: the purchase still reaches the store.
        settings.getFragmentManager().beginTransaction().detach(settings).commitNow();
        settings.getFragmentManager().beginTransaction().attach(settings).commitNow();
        AppHelper.setProVersionPurchased(app, true);
        // After the view is rebuilt, the same click again ends unpaid and resets the flag.
        settings.adsPreference.performClick();
        idle();
        assertFalse(AppHelper.isProVersionPurchased(app));
    }
}
