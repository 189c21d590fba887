/*
 * Stand-in for a Material Components class newer than the support library 28 design package
 * (no registry serves it as androidx): a small class on top of what design 28 and appcompat do.
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** An indeterminate circular progress bar. */
public class CircularProgressIndicator extends ProgressBar {

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forced indeterminate here; show and hide switch visibility with no animation.
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
