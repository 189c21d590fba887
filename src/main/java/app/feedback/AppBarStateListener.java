/*
 * Turns AppBarLayout offset callbacks into three states and calls onStateChanged only when the
 * state differs from the last one seen. An offset of 0 is expanded (0), an absolute offset of at
 * least the total scroll range is collapsed (1), and anything between is idle (2). With range 200,
 * offsets 0, -50 and -200 give 0, 2 and 1.
 */
package app.feedback;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A user friendly listener to get notified when the AppBarState changes.
 */

abstract public class AppBarStateListener
        implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts at idle, so a first callback at a middle offset produces no onStateChanged call.
     */
    public int   mCurrentState = STATE_IDLE;
    private static final int STATE_EXPANDED  = 0;
    private static final int STATE_COLLAPSED = 1;
    private static final int STATE_IDLE      = 2;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (mCurrentState != STATE_EXPANDED) {
                onStateChanged(appBarLayout, STATE_EXPANDED);
            }
            mCurrentState = STATE_EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != STATE_COLLAPSED) {
                onStateChanged(appBarLayout, STATE_COLLAPSED);
            }
            mCurrentState = STATE_COLLAPSED;
        } else {
            if (mCurrentState != STATE_IDLE) {
                onStateChanged(appBarLayout, STATE_IDLE);
            }
            mCurrentState = STATE_IDLE;
        }
    }

    abstract public void onStateChanged(AppBarLayout appBarLayout, int state);
}
