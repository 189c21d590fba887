/*
 * Puts a ViewPager's touch handling behind one flag, which is read from an attribute at
 * construction and can be changed later through setSwipeEnable.
 */
package com.a4u.applock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.lock.core.Styleable;

import com.a4u.applock.R;

/**
 * ViewPager whose touch paging can be switched off. The swipeEnabled attribute sets the starting
 * state and defaults to enabled.
 */
public class MyViewPager extends ViewPager {
    public boolean swipeEnabled;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the only constructor, so the pager can only be created with an AttributeSet.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MyViewPager);
        try {
            swipeEnabled = typedArray.getBoolean(R.styleable.MyViewPager_swipeEnabled, true);
        } finally {
            typedArray.recycle();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When disabled this returns false, so the pager never intercepts and child views receive
        // every touch; when enabled the superclass decides.
        return swipeEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Likewise drops touches that reach the pager itself, so no drag can start while disabled.
        return swipeEnabled && super.onTouchEvent(motionEvent);
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }
}
