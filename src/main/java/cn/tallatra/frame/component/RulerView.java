/*
 * Keeps the ruler's position as a whole tick index plus a leftover pixel offset, so the value
 * moves only in exact steps. setValue fixes the range, step and tick count and clamps the index;
 * onTouchEvent adds horizontal drag to the offset, turns whole multiples of the spacing into index
 * changes and drops the offset on release. onDraw places only the ticks near the centre, relative
 * to index and offset. Until setValue runs, count is 0 and dragging cannot move the index.
 */
package cn.tallatra.frame.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler dragged sideways: one tick per step, a long labelled tick every 10 steps and a
 * fixed indicator in the middle. Dragging moves the value by whole steps within [min, max] and
 * reports each new value; setValue does not report.
 */
public class RulerView extends View {
    private float min;
    private float max;
    private float step = 1;
    // Index of the tick under the indicator: value = min + index * step.
    private int index;
    private int count;
    // Drag distance not yet turned into whole steps, in pixels.
    private float offset;
    private float lastX;
    private float spacing;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener listener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Ticks are 10dp apart.
        spacing = 10 * density;
        linePaint.setColor(Color.parseColor("#aeaeae"));
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor("#7e7e7e"));
        // scaledDensity makes labels follow the user's font-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(Color.parseColor("#f4b627"));
        indicatorPaint.setStrokeWidth(2 * density);
    }

    public void setValue(float value, float min, float max, float step) {
        this.min = min;
        this.max = max;
        this.step = step;
        // Number of steps in the range; min 30, max 150, step 0.1 gives 1200, and value 55.3 maps
        // to index 253.
        count = Math.round((max - min) / step);
        index = Math.max(0, Math.min(count, Math.round((value - min) / step)));
        offset = 0;
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private float valueAt(int i) {
        // Rounded to one decimal so steps like 0.1 give 55.3 rather than 55.300003.
        return Math.round((min + i * step) * 10) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging to the left brings larger values under the indicator.
                offset += lastX - event.getX();
                lastX = event.getX();
                // The cast truncates toward zero, so part-steps stay in offset both ways: with
                // spacing 20, offset 47 gives 2 steps and 7 left, and -47 gives -2 and -7.
                int steps = (int) (offset / spacing);
                if (steps != 0) {
                    offset -= steps * spacing;
                    int newIndex = Math.max(0, Math.min(count, index + steps));
                    // At either end the leftover offset is dropped so the ticks cannot drift past
                    // the first or last one.
                    if (newIndex == 0 || newIndex == count) {
                        offset = 0;
                    }
                    // The listener hears only real changes; dragging against an end reports
                    // nothing.
                    if (newIndex != index) {
                        index = newIndex;
                        if (listener != null) {
                            listener.onValueChange(valueAt(index));
                        }
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the part-step snaps the ruler back onto the tick under the indicator.
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        // Ticks that fit in half the width, plus two spare, so ticks shifted by the offset still
        // fill the edges.
        int half = (int) (centerX / spacing) + 2;
        for (int i = index - half; i <= index + half; i++) {
            if (i < 0 || i > count) {
                continue;
            }
            // A positive offset, from dragging left, moves every tick left by that many pixels.
            float x = centerX + (i - index) * spacing - offset;
            // Long and middle ticks are chosen by index counted from min, not by value, so they
            // line up with round values only when min is a multiple of ten steps.
            if (i % 10 == 0) {
                canvas.drawLine(x, 0, x, height * 0.45f, linePaint);
                float v = valueAt(i);
                // Whole values are printed without a decimal: 50.0 shows as 50, 55.5 as 55.5.
                String label = v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
                canvas.drawText(label, x, height * 0.45f + textPaint.getTextSize() * 1.3f, textPaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(x, 0, x, height * 0.32f, linePaint);
            } else {
                canvas.drawLine(x, 0, x, height * 0.2f, linePaint);
            }
        }
        // Drawn last so the indicator sits over the ticks at the centre.
        canvas.drawLine(centerX, 0, centerX, height * 0.55f, indicatorPaint);
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
