/*
 * Draws its whole look from the state flag on each onDraw, so a state change plus invalidate is
 * all a redraw needs. Taps go through performClick, which flips the state and notifies the
 * listener before View's own click handling runs.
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
 * On/off switch: a rounded track (green when on, grey when off) with a white knob at the
 * matching end. A click flips the state and tells the listener; setCurrentState only redraws.
 */
public class SwitchButton extends View {
    private boolean state;
    private OnChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a tap would never reach performClick.
        setClickable(true);
    }

    public void setCurrentState(boolean state) {
        this.state = state;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        state = !state;
        invalidate();
        if (listener != null) {
            listener.onChange(this, state);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp; resolveSize keeps that unless the parent gives an exact or smaller
        // size.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fits a 1.6:1 track into any box and centres it: in a 100 by 40 view the height is 40,
        // the width 64 and the left edge 18.
        float height = Math.min(getHeight(), getWidth() / 1.6f);
        float width = height * 1.6f;
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        float radius = height / 2f;
        track.set(left, top, left + width, top + height);
        paint.setColor(state ? Color.parseColor("#4cd964") : Color.parseColor("#cbcbcb"));
        canvas.drawRoundRect(track, radius, radius, paint);
        // The knob is inset by 8% of the track height, so the track shows round it.
        float margin = height * 0.08f;
        float cx = state ? left + width - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - margin, paint);
    }

    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }
}
