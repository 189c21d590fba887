/*
 * Turns touch events into an ordered list of dots and draws it. onTouchEvent feeds every sampled
 * touch point to addDotAt, which adds a dot when the point falls inside that dot's hit circle and
 * tells the listeners. onDraw paints the dots and their joining lines from the same list. A
 * finished pattern stays in the list, and stays drawn, until clearPattern or the next touch down.
 */
package com.a4u.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.pattern.PatternListener;
import app.lock.reset.Prefs;

import com.a4u.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A finger dragged over the dots joins them into a pattern, each dot at most
 * once; a dot is a Point whose x is its column and y its row, both 0 to 2.
 */
public class PatternLockView extends View {

    public final List<PatternListener> listeners = new ArrayList<>();
    public final List<Point> pattern = new ArrayList<>();
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean inProgress;
    public boolean showPathLine;
    public float touchX;
    public float touchY;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 6 dp, so on a density of 2 it is 12 pixels wide.
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        // Read once here, so a changed preference shows only on views created later.
        showPathLine = Prefs.getInstance(context).getBooleanWithDefault(context.getString(R.string.key_show_path_line), true);
    }

    public void addPatternListener(PatternListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        invalidate();
        for (PatternListener listener : listeners) {
            listener.onPatternCleared();
        }
    }

    /**
     * True while a finger is drawing a pattern.
     */
    public boolean isPatternInProgress() {
        return inProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes nothing and leaves its pattern as it is.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drawing clears the old dots without calling onPatternCleared.
                // onPatternStart follows only when a dot is hit.
                pattern.clear();
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points are checked too, so a quick swipe still hits dots lying
                // between two delivered events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    // Listeners get a copy, so the next drawing does not change a list they keep.
                    List<Point> finished = new ArrayList<>(pattern);
                    for (PatternListener listener : listeners) {
                        listener.onPatternDetected(finished);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addDotAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Before layout the size is zero, so no dot can be hit.
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        // For a 300 x 300 view each cell is 100, so a point at (150, 250) is column 1, row 2. A
        // point at x = -10 truncates to column 0 and is then rejected by the circle test (dx =
        // -60).
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return;
        }
        // Only the inner part of a cell counts, so a finger passing between dots does not hit them.
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        // The hit circle has a radius of 35% of the smaller cell side: in a 100 cell, a point 30
        // pixels from the centre hits and one 40 pixels away misses.
        float radius = Math.min(cellWidth, cellHeight) * 0.35f;
        if (dx * dx + dy * dy > radius * radius) {
            return;
        }
        Point dot = new Point(column, row);
        if (pattern.contains(dot)) {
            return;
        }
        // onPatternStart fires on the first accepted dot, before that dot's progress call.
        if (!inProgress) {
            inProgress = true;
            for (PatternListener listener : listeners) {
                listener.onPatternStart();
            }
        }
        pattern.add(dot);
        List<Point> progress = new ArrayList<>(pattern);
        for (PatternListener listener : listeners) {
            listener.onPatternProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Dot radius is 8% of the smaller cell side and doubles when selected: 8 and 16 pixels in
        // a 100 cell.
        float radius = Math.min(cellWidth, cellHeight) * 0.08f;
        if (showPathLine && !pattern.isEmpty()) {
            for (int i = 1; i < pattern.size(); i++) {
                Point from = pattern.get(i - 1);
                Point to = pattern.get(i);
                canvas.drawLine((from.x + 0.5f) * cellWidth, (from.y + 0.5f) * cellHeight,
                        (to.x + 0.5f) * cellWidth, (to.y + 0.5f) * cellHeight, pathPaint);
            }
            // The line from the last dot to the finger is drawn only while drawing; after lift the
            // pattern shows without it.
            if (inProgress) {
                Point last = pattern.get(pattern.size() - 1);
                canvas.drawLine((last.x + 0.5f) * cellWidth, (last.y + 0.5f) * cellHeight, touchX, touchY, pathPaint);
            }
        }
        for (int column = 0; column < 3; column++) {
            for (int row = 0; row < 3; row++) {
                boolean selected = pattern.contains(new Point(column, row));
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight,
                        selected ? radius * 2 : radius, dotPaint);
            }
        }
    }
}
