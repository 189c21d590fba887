/*
 * Turns each child present after inflation into a clickable item. A click makes that item active
 * and then notifies the optional listener. setCurrentActiveItem keeps selected true on exactly the
 * child at currentActiveItem.
 */
package com.a4u.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Navigation bar whose children, declared in the layout, are its items. Exactly one item is
 * active; it is shown in the selected state.
 */
public class BubbleNavigationLinearView extends LinearLayout {

    public interface NavigationChangeListener {
        void onNavigationChanged(View view, int position);
    }

    public NavigationChangeListener navigationChangeListener;
    public int currentActiveItem;

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each click listener captures its own index, and children added after inflation get no
        // click handling.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(view -> {
                setCurrentActiveItem(position);
                if (navigationChangeListener != null) {
                    navigationChangeListener.onNavigationChanged(view, position);
                }
            });
        }
        // Applies the initial selection once the children exist: item 0, unless another item was
        // set earlier.
        setCurrentActiveItem(currentActiveItem);
    }

    public void setNavigationChangeListener(NavigationChangeListener listener) {
        this.navigationChangeListener = listener;
    }

    /**
     * Makes the item at position the active one without calling the listener.
     */
    public void setCurrentActiveItem(int position) {
        currentActiveItem = position;
        // A position outside 0 to childCount - 1 leaves no child selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
