/*
 * Draws the gauge entirely in onDraw from three fields: the maximum, the number shown and the
 * filled amount. Each setter stores its values and calls invalidate, and nothing is cached between
 * draws. Stroke width, arc bounds and text size are all recomputed on each draw from the smaller
 * side of the view, so the gauge scales with whatever size the layout gives it.
 */
package cn.tallatra.frame.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge: a grey 270-degree track, a coloured arc filled in proportion to progress / max, and
 * a number in the centre. setCurrentValues(value) shows value both ways; with two arguments the
 * first is the number shown (e.g. seconds left) and the second the filled amount (e.g. seconds
 * done). max starts at 100.
 */
public class ColorArcProgressBar extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 135 starts down-left and a 270 sweep ends
     * down-right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private float maxValues = 100;
    private float progress;
    private float text;
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#eeeeee"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#f4b627"));
        textPaint.setColor(Color.parseColor("#f4b627"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        setCurrentValues(currentValues, currentValues);
    }

    public void setCurrentValues(float textValues, float progressValues) {
        text = textValues;
        progress = progressValues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Before layout the view has no size, so nothing is drawn.
        if (size <= 0) {
            return;
        }
        // Stroke is a fourteenth of the side; for a 280px square it is 20px and the oval spans 20
        // to 260, so the centred, round-capped stroke stays inside the view.
        float stroke = size / 14f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Clamped to 0..1, and a non-positive max gives an empty arc instead of dividing by it;
        // progress 30 of max 120 gives 0.25, a 67.5-degree arc.
        float ratio = maxValues > 0 ? Math.max(0, Math.min(1, progress / maxValues)) : 0;
        if (ratio > 0) {
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * ratio, false, arcPaint);
        }
        textPaint.setTextSize(size / 4f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically rather than resting them on the midline.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        // The number is rounded to a whole value: 12.6 is shown as 13.
        canvas.drawText(String.valueOf(Math.round(text)), getWidth() / 2f, baseline, textPaint);
    }
}
