/*
 * Turns the stock horizontal SeekBar on its side by swapping width and height wherever the
 * superclass measures or sizes itself, and by rotating the canvas before the superclass draws.
 * Touches are mapped to progress from their vertical position, and each setProgress runs the size
 * hook again so the thumb is placed anew.
 */
package com.lordedor.office;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn top to bottom: progress 0 is at the top. Drags and setProgress both reach the
 * change listener.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures with the specs swapped, so its measured width becomes this
        // view's height; the final call swaps them back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // The horizontal bar turned a quarter clockwise, so its start lies at the top.
        c.rotate(90);
        // After the quarter turn the bar would lie outside the view's left edge; shifting by the
        // view's width brings it back inside the bounds.
        c.translate(0, -getWidth());
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Running the size hook again with the current size places the thumb for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // The touch is clamped to the track between the paddings; e.g. a 200-pixel track, max
            // 100 and y 50 give progress 25.
            float y = Math.max(0, Math.min(height, event.getY() - getPaddingTop()));
            // A track with no height gives 0 instead of dividing by zero.
            setProgress(height > 0 ? Math.round(getMax() * y / height) : 0);
            return true;
        default:
            return false;
        }
    }
}
