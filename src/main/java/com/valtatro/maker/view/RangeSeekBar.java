/*
 * Maps whole-number values to x positions across the view's width, inset by one thumb radius at
 * each end. The same mapping draws the track and thumbs and turns touches back into values. Touch
 * down picks the thumb to drag, and every later event of the gesture moves that thumb through the
 * clamping setters, which keep absoluteMin ≤ selectedMin ≤ selectedMax ≤ absoluteMax. The listener
 * gets only the final pair.
 */
package com.valtatro.maker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a min and a max value within a whole-number range. A touch
 * drags the nearer thumb; the listener hears the new selection when the finger lifts.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels, 10 dp. It also sets the inset at both track ends, the minimum height
     * and the stroke width.
     */
    private final float thumbRadius;
    private int absoluteMin = 0;
    private int absoluteMax = 100;
    private int selectedMin = 0;
    private int selectedMax = 100;
    /**
     * Which thumb the current gesture moves; it is set only on ACTION_DOWN and kept until the
     * gesture ends.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
        // Three radii tall, so a thumb drawn at mid-height has half a radius of margin above and
        // below.
        this.setMinimumHeight((int) (3 * this.thumbRadius));
    }

    public void setRangeValues(Integer min, Integer max) {
        this.absoluteMin = min;
        this.absoluteMax = max;
        // Clamps the old selection into the new range, min first so max can then be held at or
        // above it. Example: selection 20..80 with a new range of 50..60 becomes 50..60.
        this.selectedMin = Math.max(min, Math.min(this.selectedMin, max));
        this.selectedMax = Math.max(this.selectedMin, Math.min(this.selectedMax, max));
        this.invalidate();
    }

    public void setSelectedMinValue(Integer value) {
        // A min past the max thumb stops at the max: with max 40, setSelectedMinValue(70) gives
        // 40.
        this.selectedMin = Math.max(this.absoluteMin, Math.min(value, this.selectedMax));
        this.invalidate();
    }

    public void setSelectedMaxValue(Integer value) {
        // Mirror of the min setter: the max is held between the min thumb and the range end.
        this.selectedMax = Math.min(this.absoluteMax, Math.max(value, this.selectedMin));
        this.invalidate();
    }

    public Integer getSelectedMinValue() {
        return this.selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return this.selectedMax;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Distances from the touch to each thumb's drawn centre.
            float toMin = Math.abs(x - this.valueToX(this.selectedMin));
            float toMax = Math.abs(x - this.valueToX(this.selectedMax));
            // On a tie the thumb on the side the finger is on moves.
            this.draggingMin = toMin < toMax || (toMin == toMax && x < this.valueToX(this.selectedMin));
        }
        // Every event of the gesture, the down and up included, moves the chosen thumb to the
        // touch, so a plain tap also jumps the thumb there.
        if (this.draggingMin) {
            this.setSelectedMinValue(this.xToValue(x));
        } else {
            this.setSelectedMaxValue(this.xToValue(x));
        }
        // Only the lift reports, so drags do not call the listener each move; a cancelled gesture
        // moves the thumb but reports nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && this.listener != null) {
            this.listener.onRangeSeekBarValuesChanged(this, this.selectedMin, this.selectedMax);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = this.getHeight() / 2f;
        float minX = this.valueToX(this.selectedMin);
        float maxX = this.valueToX(this.selectedMax);
        this.paint.setStrokeWidth(this.thumbRadius / 3);
        this.paint.setColor(Color.LTGRAY);
        // The full grey track runs from inset to inset; the selected span and both thumbs are then
        // drawn over it in the selection colour.
        canvas.drawLine(this.thumbRadius, y, this.getWidth() - this.thumbRadius, y, this.paint);
        this.paint.setColor(Color.rgb(63, 81, 181));
        canvas.drawLine(minX, y, maxX, y, this.paint);
        canvas.drawCircle(minX, y, this.thumbRadius, this.paint);
        canvas.drawCircle(maxX, y, this.thumbRadius, this.paint);
    }

    private float valueToX(int value) {
        float span = this.absoluteMax - this.absoluteMin;
        // An empty or inverted range puts every value at the left inset and avoids a division by
        // zero.
        float ratio = span <= 0 ? 0 : (value - this.absoluteMin) / span;
        // Example: width 220 px, radius 10, range 0..100: value 50 maps to 10 + 0.5 × 200 = 110.
        return this.thumbRadius + ratio * (this.getWidth() - 2 * this.thumbRadius);
    }

    private int xToValue(float x) {
        // Inverse of valueToX. Math.max(1f, …) keeps the divisor positive on a view narrower than
        // two radii, and the ratio is clamped to 0..1, so touches past either end give the range
        // ends. In the example above, x = 60 gives a ratio of 0.25 and a value of 25.
        float ratio = (x - this.thumbRadius) / Math.max(1f, this.getWidth() - 2 * this.thumbRadius);
        return this.absoluteMin + Math.round(Math.max(0f, Math.min(1f, ratio)) * (this.absoluteMax - this.absoluteMin));
    }
}
