/*
 * Mutable holder for an item's visual settings: colors, text, text size, drawables, shadow
 * offsets, padding, span count and corner radius, each with a plain getter and setter. The
 * constructor sets a black background, blue primary, black secondary and white text. label and the
 * drawables stay null and the other numeric fields stay zero until set.
 */
package app.style;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class ThemeStyle {
    public int backgroundColor;
    public String label;
    public int textColor;
    public float textSize;
    public int primaryColor;
    public int secondaryColor;
    public Drawable backgroundDrawable;
    public float shadowDy;
    public float shadowDx;
    public int padding;
    public Drawable iconDrawable;
    /**
     * ARGB value with alpha 0x80, which is half-transparent black. It is kept unless
     * setHighlightColor is called.
     */
    public int highlightColor = 0x80000000;

    /**
     * Starts as "" rather than null, unlike label, so getText returns a non-null string unless
     * setText(null) is called.
     */
    public String text = "";
    /**
     * Zero by default, as are textSize, cornerRadius, padding and both shadow offsets.
     */
    public int spanCount;
    public float cornerRadius;

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Field initializers have already set highlightColor and text before this body runs; here only
     * four colors get defaults.
     */
    public ThemeStyle() {
        backgroundColor = Color.BLACK;
        primaryColor = Color.BLUE;
        secondaryColor = Color.BLACK;
        textColor = Color.WHITE;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getLabel() {
        return label;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public int getPadding() {
        return padding;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public String getText() {
        return text;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }
}
