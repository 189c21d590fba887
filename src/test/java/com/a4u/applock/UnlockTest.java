/*
 * Robolectric tests of the four unlock screens. The self-unlock screens guard this app and open
 * MainActivity on success. PatternUnlock and PinUnlock guard the package named by the
 * lock_package_name extra: they show its label, record it under last_load_package_name in Prefs
 * and finish. Each test first stores the secret with LockUtils, then feeds input through the
 * pattern view or the PIN keypad. It then checks the tip text, dialogs, started intents and
 * finishing state. The last test covers no stored PIN and an empty gesture file, where no input
 * unlocks.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.activity.ForgotPassword;
import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.activity.PatternSelfUnlock;
import com.a4u.applock.activity.PatternUnlock;
import com.a4u.applock.activity.PinSelfUnlock;
import com.a4u.applock.activity.PinUnlock;

import org.junit.Test;

/** Unlocking this app (self unlock) and another app, by pattern and by PIN. */
public class UnlockTest extends AppTestCase {

    @Test
    public void rightPatternOpensMainScreenAndFiveWrongOfferForgotPassword() {
        LockUtils.saveGesture(app, dots(0, 3, 6, 7));
        PatternSelfUnlock screen = start(PatternSelfUnlock.class);
        View root = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_more).getVisibility());

        // Four wrong patterns only change the tip and show no dialog; the forgot-password offer
        // appears on the fifth.
        for (int i = 0; i < 4; i++) {
            draw(screen.patternView, 0, 1, 2);
        }
        assertEquals(app.getString(R.string.lock_need_to_unlock_wrong), text(root, R.id.tv_lock_tip));
        assertNull(latestDialog());
        draw(screen.patternView, 0, 1, 2);
        Dialog offer = latestDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.msg_forgot_password), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains pending main-looper work so the button's effect is visible before the started
        // intent is checked.
        idle();
        assertEquals(ForgotPassword.class.getName(), nextStarted().getComponent().getClassName());
        // Accepting the offer resets the wrong-attempt count to 0.
        assertEquals(0, screen.failedAttempts);

        // The right pattern still unlocks after the offer was taken.
        draw(screen.patternView, 0, 3, 6, 7);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rightPinOpensMainScreenAndWrongShowsTheError() {
        LockUtils.savePasscode(app, "2580");
        PinSelfUnlock screen = start(PinSelfUnlock.class);
        View root = screen.getWindow().getDecorView();
        // type, from CreatePinTest, enters the digits on the keypad under root; four digits make
        // one attempt on this screen.
        CreatePinTest.type(root, "1111");
        assertEquals(app.getString(R.string.lock_need_to_unlock_wrong), text(root, R.id.tv_lock_tip));
        assertFalse(screen.isFinishing());
        // Waits out the wrong-entry display before typing again; the Bank test below shows the tip
        // returning after 600 ms.
        idleFor(600);
        CreatePinTest.type(root, "2580");
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        PinSelfUnlock again = start(PinSelfUnlock.class);
        // Forgot password is also reachable from the popup menu of the more button.
        click(again.findViewById(R.id.btn_more));
        clickPopupItem(again, app.getString(R.string.forgot_password));
        assertEquals(ForgotPassword.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherAppsPatternLockShowsItsLabelRecordsItAndBackGoesHome() {
        installApp("com.example.mail", "Mail");
        LockUtils.saveGesture(app, dots(2, 4, 6));
        Intent intent = new Intent(app, PatternUnlock.class).putExtra("lock_package_name", "com.example.mail");

        PatternUnlock screen = start(PatternUnlock.class, intent);
        View root = screen.getWindow().getDecorView();
        // The tip shows the guarded app's label, taken from the installed package.
        assertEquals("Mail", text(root, R.id.tv_lock_tip));
        draw(screen.patternView, 2, 4);
        assertEquals(app.getString(R.string.lock_need_to_unlock_wrong), text(root, R.id.tv_lock_tip));
        draw(screen.patternView, 2, 4, 6);
        assertTrue(screen.isFinishing());
        assertEquals("com.example.mail", Prefs.getInstance(app).getString("last_load_package_name"));

        PatternUnlock again = start(PatternUnlock.class, intent);
        // Back on another app's lock sends a home intent and finishes the lock screen.
        again.onBackPressed();
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(again.isFinishing());
    }

    @Test
    public void anotherAppsPinLockRecordsThePackageOnTheRightPin() {
        installApp("com.example.bank", "Bank");
        LockUtils.savePasscode(app, "0007");
        PinUnlock screen = start(PinUnlock.class, new Intent(app, PinUnlock.class).putExtra("lock_package_name", "com.example.bank"));
        View root = screen.getWindow().getDecorView();
        assertEquals("Bank", text(root, R.id.tv_lock_tip));
        CreatePinTest.type(root, "0008");
        assertEquals(app.getString(R.string.lock_need_to_unlock_wrong), text(root, R.id.tv_lock_tip));
        assertFalse(screen.isFinishing());
        // After 600 ms the tip reverts from the error message to the app's label.
        idleFor(600);
        assertEquals("Bank", text(root, R.id.tv_lock_tip));
        CreatePinTest.type(root, "0007");
        assertTrue(screen.isFinishing());
        assertEquals("com.example.bank", Prefs.getInstance(app).getString("last_load_package_name"));
    }

    @Test
    public void noStoredPinOrAnEmptyPatternFileUnlocksNothing() throws Exception {
        installApp("com.example.bank", "Bank");
        Intent intent = new Intent(app, PinUnlock.class).putExtra("lock_package_name", "com.example.bank");
        PinUnlock pin = start(PinUnlock.class, intent);
        // No PIN was saved in this test, so a typed PIN never matches.
        CreatePinTest.type(pin.getWindow().getDecorView(), "1234");
        assertFalse(pin.isFinishing());

        // createNewFile returns true only if the file did not exist, so the gesture file is known
        // to be new and empty.
        assertTrue(LockUtils.getGestureFile(app).createNewFile());
        PatternUnlock pattern = start(PatternUnlock.class, intent.setClass(app, PatternUnlock.class));
        draw(pattern.patternView, 0, 1, 2);
        assertFalse(pattern.isFinishing());
        assertEquals("", Prefs.getInstance(app).getString("last_load_package_name"));
    }
}
