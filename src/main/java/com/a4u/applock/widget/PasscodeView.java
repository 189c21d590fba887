/*
 * Shows a row of four indicator views from an inflated layout and sets how many of them are
 * selected, counting from the first in list order. init reads a starting count from an attribute,
 * inflates the layout, collects the four views in a fixed order and applies the count through
 * setSelectedCount.
 */
package com.a4u.applock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import app.lock.core.Styleable;

import com.a4u.applock.R;

import java.util.ArrayList;
import java.util.List;

public class PasscodeView extends LinearLayout {

  public final List<View> passcodeViews = new ArrayList<>();

  public PasscodeView(Context context) {
    super(context);
    init(context, null);
  }

  public PasscodeView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public PasscodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public final void init(Context context, AttributeSet attrs) {
    setOrientation(HORIZONTAL);
    // Zero when the view is built from code, so all indicators start unselected.
    int selectedCount = 0;
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.PasscodeView);
      selectedCount = ta.getInt(R.styleable.PasscodeView_passcodeSelectedCount, 0);
      ta.recycle();
    }
    LinearLayout.inflate(context, R.layout.passcode_view, this);
    passcodeViews.add(findViewById(R.id.passcode_1));
    passcodeViews.add(findViewById(R.id.passcode_2));
    passcodeViews.add(findViewById(R.id.passcode_3));
    passcodeViews.add(findViewById(R.id.passcode_4));
    setSelectedCount(selectedCount);
  }

  public void setSelectedCount(@IntRange(from = 0, to = 4) int numberOfSelectedViews) {
    for (int i = 0; i < passcodeViews.size(); i++) {
      // The first n views are selected and the rest cleared. For example, n = 2 selects passcode_1
      // and passcode_2 and clears the other two. Values above 4 select all four, and negative
      // values select none.
      passcodeViews.get(i).setSelected(i < numberOfSelectedViews);
    }
  }
}
