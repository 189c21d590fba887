/*
 * Gathers the attribute index arrays of three custom views under one class, for reading their
 * layout attributes.
 */
package app.lock.core;

import com.a4u.applock.R;

/**
 * Attribute arrays of the custom views.
 */
public class Styleable {
    public static final int[] DialpadView = R.styleable.DialpadView;
    public static final int[] MyViewPager = R.styleable.MyViewPager;
    public static final int[] PasscodeView = R.styleable.PasscodeView;
}
