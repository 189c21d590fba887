/*
 * Enters PINs on the PIN setup screen by clicking its digit buttons. Two equal four-digit entries
 * store the passcode and finish the screen. A different second entry shows the wrong-PIN tip for
 * 600 ms, then falls back to the confirm prompt with nothing stored. The backspace button stays
 * hidden until a digit is entered, removes the last digit and unmarks its dot, and reset drops the
 * first PIN.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.lock.reset.LockUtils;

import com.a4u.applock.activity.CreatePin;

import org.junit.Test;

public class CreatePinTest extends AppTestCase {

    static void type(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each character picks its button by its offset from '0', so '7' maps to btn_7. Any
            // non-digit character indexes outside the array and throws.
            click(root.findViewById(new int[]{R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
                    R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9}[digit - '0']));
        }
    }

    @Test
    public void twoEqualPinsAreSaved() {
        CreatePin screen = start(CreatePin.class);
        View root = screen.getWindow().getDecorView();
        assertEquals(app.getString(R.string.lock_recording_intro_header), text(root, R.id.tv_lock_tip));
        type(root, "1234");
        assertEquals(app.getString(R.string.passcode_need_to_confirm), text(root, R.id.tv_lock_tip));
        type(root, "1234");
        assertTrue(screen.isFinishing());
        assertTrue(LockUtils.verifyPasscode(app, "1234"));
        assertFalse(LockUtils.verifyPasscode(app, "4321"));
    }

    @Test
    public void differentSecondPinIsRefusedAndBackspaceRemovesADigit() {
        CreatePin screen = start(CreatePin.class);
        View root = screen.getWindow().getDecorView();
        View backspace = root.findViewById(R.id.btn_backspace);
        assertEquals(View.INVISIBLE, backspace.getVisibility());

        type(root, "12");
        assertEquals(View.VISIBLE, backspace.getVisibility());
        click(backspace);
        // After "12" and one backspace only "1" remains, and only the first dot stays selected.
        assertEquals("1", screen.enteredPin.toString());
        assertTrue(screen.passcodeView.passcodeViews.get(0).isSelected());
        assertFalse(screen.passcodeView.passcodeViews.get(1).isSelected());
        // Typing "234" completes "1234" as the first entry, which makes the "9999" below the
        // confirm entry.
        type(root, "234");

        type(root, "9999");
        assertEquals(app.getString(R.string.lock_need_to_unlock_wrong), text(root, R.id.tv_lock_tip));
        idleFor(600);
        assertEquals(app.getString(R.string.passcode_need_to_confirm), text(root, R.id.tv_lock_tip));
        assertFalse(screen.isFinishing());
        assertFalse(LockUtils.hasPasscode(app));

        // Reset forgets the first PIN.
        click(root.findViewById(R.id.btn_reset));
        type(root, "5555");
        type(root, "5555");
        assertTrue(LockUtils.verifyPasscode(app, "5555"));
    }
}
