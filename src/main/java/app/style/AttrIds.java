/*
 * Exposes the appcompat colorAccent attribute id under a short constant.
 */
package app.style;

/**
 * Theme attributes resolved at run time.
 */
public class AttrIds {
    public static final int colorAccent = androidx.appcompat.R.attr.colorAccent;
}
