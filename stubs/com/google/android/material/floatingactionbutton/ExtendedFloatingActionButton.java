/*
 * Stand-in for a Material Components class newer than the support library 28 design package
 * (no registry serves it as androidx): a small class on top of what design 28 and appcompat do.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/** A button with an icon and a label that can be shown or left out. */
public class ExtendedFloatingActionButton extends MaterialButton {
    public final CharSequence label;

    public ExtendedFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void extend() {
        setText(label);
    }

    /**
     * Instant here, as are show, hide and extend; the library animates these changes.
     */
    public void shrink() {
        setText(null);
    }
}
