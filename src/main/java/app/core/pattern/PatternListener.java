/*
 * Expected order for one drawing: start on the first dot, progress after each new dot, then
 * detected, or cleared on reset.
 */
package app.core.pattern;

import android.graphics.Point;

import java.util.List;

/**
 * Hears what a finger draws on a PatternLockView. Each dot is a Point whose x (column) and y (row)
 * are 0 to 2.
 */
public interface PatternListener {

    void onPatternStart();

    void onPatternProgress(List<Point> progressPattern);

    /**
     * Called when the finger is lifted, with the finished pattern.
     */
    void onPatternDetected(List<Point> pattern);

    void onPatternCleared();
}
