/*
 * Drives the pattern setup screen with drawn strokes. A first stroke followed by a matching
 * confirm stroke saves the gesture and finishes the screen with RESULT_OK. The second test covers
 * a stroke that is too short, a confirm stroke that differs, and the reset button. It reads the
 * tip text after each step and lets the 600 ms restore delays pass with idleFor.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import app.lock.reset.LockUtils;

import com.a4u.applock.activity.CreatePattern;

import org.junit.Test;

public class CreatePatternTest extends AppTestCase {

    @Test
    public void twoEqualDrawsSaveTheGesture() {
        CreatePattern screen = start(CreatePattern.class);
        draw(screen.patternView, 0, 4, 8, 5);
        assertEquals(app.getString(R.string.lock_need_to_confirm), text(screen.getWindow().getDecorView(), R.id.tv_lock_tip));
        draw(screen.patternView, 0, 4, 8, 5);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(LockUtils.verifyGesture(app, dots(0, 4, 8, 5)));
        // The same dots in reverse order do not verify, so the order of the dots matters, not only
        // which dots were drawn.
        assertFalse(LockUtils.verifyGesture(app, dots(5, 8, 4, 0)));
    }

    @Test
    public void tooShortAndMismatchedDrawsAreRefused() {
        CreatePattern screen = start(CreatePattern.class);
        View root = screen.getWindow().getDecorView();

        // A two-dot stroke is refused, while the three-dot strokes below are accepted.
        draw(screen.patternView, 0, 1);
        assertEquals(app.getString(R.string.lock_recording_incorrect_too_short), text(root, R.id.tv_lock_tip));
        idleFor(600);
        assertEquals(app.getString(R.string.lock_recording_intro_header), text(root, R.id.tv_lock_tip));
        // Once the delay passes, the drawn dots are cleared too, so the next draw starts on an
        // empty view.
        assertTrue(screen.patternView.pattern.isEmpty());

        draw(screen.patternView, 0, 1, 2);
        draw(screen.patternView, 6, 7, 8);
        assertEquals(app.getString(R.string.lock_need_to_unlock_wrong), text(root, R.id.tv_lock_tip));
        idleFor(600);
        assertEquals(app.getString(R.string.lock_need_to_confirm), text(root, R.id.tv_lock_tip));
        // A mismatch keeps the first stroke. The tip returns to the confirm prompt and nothing is
        // stored yet.
        assertFalse(screen.isFinishing());
        assertFalse(LockUtils.hasGesture(app));

        // Reset starts over from the first draw.
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_reset).getVisibility());
        click(root.findViewById(R.id.btn_reset));
        assertEquals(app.getString(R.string.lock_recording_intro_header), text(root, R.id.tv_lock_tip));
        draw(screen.patternView, 6, 7, 8);
        draw(screen.patternView, 6, 7, 8);
        assertTrue(LockUtils.verifyGesture(app, dots(6, 7, 8)));
    }
}
