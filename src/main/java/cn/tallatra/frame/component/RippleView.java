package cn.tallatra.frame.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

/**
 * Full-screen circle of one colour that grows from a point until it covers the view
 * (startAnimator) or shrinks back into the point (stopAnimator). The point is in screen
 * coordinates; the listener hears end() when either animation finishes.
 */
public class RippleView extends View {
    private static final long DURATION = 400;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF point = new PointF();
    // 0 = no circle, 1 = the circle reaches the farthest corner.
    private float fraction;
    private ValueAnimator animator;
    private RippleViewListener listener;

    public RippleView(Context context) {
        super(context);
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    public void setListener(RippleViewListener listener) {
        this.listener = listener;
    }

    public void startAnimator(int color) {
        play(color, 0f, 1f);
    }

    public void stopAnimator(int color) {
        play(color, 1f, 0f);
    }

    private void play(int color, float from, float to) {
        if (animator != null) {
            animator.cancel();
        }
        paint.setColor(color);
        fraction = from;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && listener != null) {
                    listener.end();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fraction <= 0) {
            return;
        }
        // The point comes from getLocationOnScreen, so it is moved into this view's coordinates.
        int[] location = new int[2];
        getLocationOnScreen(location);
        float x = point.x - location[0];
        float y = point.y - location[1];
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        float radius = (float) Math.sqrt(dx * dx + dy * dy);
        canvas.drawCircle(x, y, radius * fraction, paint);
    }

    public interface RippleViewListener {
        void end();
    }
}
