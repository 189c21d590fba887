/*
 * Builds a keypad of ten digit buttons plus backspace and reset image buttons from an inflated
 * layout, and forwards their taps to one OnButtonClickListener. Each constructor sets
 * vibrateOnPress to true and then calls init. init reads the styling attributes, inflates the
 * layout, replaces vibrateOnPress with a stored preference, looks up the child views and wires the
 * click handlers. The setters below work on those child views, so they depend on init having run,
 * which every constructor ensures.
 */
package com.a4u.applock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.lock.core.Styleable;
import app.lock.reset.Prefs;

import com.a4u.applock.R;

import java.util.ArrayList;
import java.util.List;

public class DialpadView extends LinearLayout {

    /**
     * Holds the digit buttons in order, so index i is the button with id btn_i; it is filled once
     * in init.
     */
    public final List<Button> numberButtons = new ArrayList<>();
    public ImageButton backspaceButton;
    public ImageButton resetButton;
    public OnButtonClickListener buttonClickListener;
    /**
     * Set to true by each constructor before init runs, so true is the fallback when the stored
     * preference is absent or its lookup throws.
     */
    public boolean vibrateOnPress;

    public DialpadView(Context context) {
        super(context);
        vibrateOnPress = true;
        init(context, null);
    }

    public DialpadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vibrateOnPress = true;
        init(context, attrs);
    }


    public DialpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vibrateOnPress = true;
        init(context, attrs);
    }

    private void onNumberButtonClick(View view) {
        if (vibrateOnPress) {
            // The two flags make the device vibrate even when haptics are turned off for this view
            // or system-wide, so vibrateOnPress alone decides whether feedback happens.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (buttonClickListener != null) {
            // The digit is parsed from the tapped button's content description, which must
            // therefore hold a plain integer such as 7, or parseInt throws. With no listener set,
            // a tap only vibrates.
            buttonClickListener.onNumberSelected(Integer.parseInt(String.valueOf(view.getContentDescription())));
        }
    }

    private void onBackspaceButtonClick(View view) {
        if (vibrateOnPress) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (buttonClickListener != null) {
            buttonClickListener.onBackspace();
        }
    }

    private void onResetButtonClick(View view) {
        if (vibrateOnPress) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (buttonClickListener != null) {
            buttonClickListener.onReset();
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // These defaults apply when the view is built from code with no attributes: digit labels
        // shown, backspace and reset hidden, white tint.
        boolean isShowButtonText = true;
        boolean isBackspaceVisible = false;
        boolean isResetVisible = false;
        int buttonColor = Color.WHITE;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.DialpadView);
            isShowButtonText = ta.getBoolean(R.styleable.DialpadView_dialpadIsButtonTextVisible, true);
            isResetVisible = ta.getBoolean(R.styleable.DialpadView_dialpadIsResetVisible, false);
            isBackspaceVisible = ta.getBoolean(R.styleable.DialpadView_dialpadIsBackspaceVisible, false);
            buttonColor = ta.getColor(R.styleable.DialpadView_dialpadButtonColor, Color.WHITE);
            ta.recycle();
        }
        // Inflating attaches the layout's children to this view, so the findViewById lookups below
        // can only succeed after this call.
        LinearLayout.inflate(context, R.layout.dialpad_view, this);
        try {
            // The stored value under the key_vibrate preference replaces the constructor's true,
            // and the current value is passed as the default.
            this.vibrateOnPress = Prefs.getInstance(context).getBooleanWithDefault(context.getString(R.string.key_vibrate), this.vibrateOnPress);
        } catch (Exception e) {
            // A failed lookup is only logged, which leaves vibrateOnPress at the value the
            // constructor set.
            e.printStackTrace();
        }
        backspaceButton = findViewById(R.id.btn_backspace);
        resetButton = findViewById(R.id.btn_reset);
        numberButtons.add(findViewById(R.id.btn_0));
        numberButtons.add(findViewById(R.id.btn_1));
        numberButtons.add(findViewById(R.id.btn_2));
        numberButtons.add(findViewById(R.id.btn_3));
        numberButtons.add(findViewById(R.id.btn_4));
        numberButtons.add(findViewById(R.id.btn_5));
        numberButtons.add(findViewById(R.id.btn_6));
        numberButtons.add(findViewById(R.id.btn_7));
        numberButtons.add(findViewById(R.id.btn_8));
        numberButtons.add(findViewById(R.id.btn_9));

        // One shared listener serves all ten digits, because the digit is read from the clicked
        // view itself.
        OnClickListener numberListener = view -> onNumberButtonClick(view);

        for (Button button : numberButtons) {
            // Hiding labels only empties the visible text and leaves the content description
            // intact, so clicks still report the right digit.
            button.setText(isShowButtonText ? button.getContentDescription() : "");
            button.setTextColor(buttonColor);
            button.setOnClickListener(numberListener);
        }
        // INVISIBLE rather than GONE keeps the button's space, so the surrounding keys do not
        // shift when it is shown or hidden.
        backspaceButton.setVisibility(isBackspaceVisible ? View.VISIBLE : View.INVISIBLE);
        backspaceButton.setColorFilter(buttonColor);
        backspaceButton.setOnClickListener(view -> onBackspaceButtonClick(view));
        resetButton.setVisibility(isResetVisible ? View.VISIBLE : View.INVISIBLE);
        resetButton.setColorFilter(buttonColor);
        resetButton.setOnClickListener(view -> onResetButtonClick(view));
    }

    /**
     * Set whether the backspace button is visible
     *
     * @param isVisible Whether the button is visible
     */
    public void setBackspaceVisible(boolean isVisible) {
        backspaceButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set whether the reset button is visible
     *
     * @param isVisible Whether the button is visible
     */
    public void setResetVisible(boolean isVisible) {
        resetButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBackspaceColor(int color) {
        backspaceButton.setColorFilter(color);
    }

    /**
     * Recolors only the digit labels; the image buttons keep the tint set through
     * setBackspaceColor and setResetColor.
     */
    public void setNumberTextColor(int color) {
        for (Button button : numberButtons) {
            button.setTextColor(color);
        }
    }

    /**
     * Set the button click listener for the dialpad
     *
     * @param listener The listener for the button
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        // Passing null stops the callbacks, and taps then only give haptic feedback.
        this.buttonClickListener = listener;
    }

    public void setResetColor(int color) {
        resetButton.setColorFilter(color);
    }

    /**
     * Listener class to listen for actions that occur on the dialpad
     */
    public interface OnButtonClickListener {
        /**
         * Receives the integer parsed from the tapped button's content description.
         */
        void onNumberSelected(int selectedNumber);

        void onBackspace();

        void onReset();
    }
}
