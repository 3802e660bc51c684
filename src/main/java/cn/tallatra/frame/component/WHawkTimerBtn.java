package cn.tallatra.frame.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for sending a verification code: startDown() disables it and counts down from 60
 * seconds in its text, then restores the original text and enables it again.
 */
public class WHawkTimerBtn extends Button {
    private static final int SECONDS = 60;
    private CharSequence originalText;
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            if (left > 0) {
                setText(left + "秒");
                postDelayed(this, 1000);
            } else {
                setText(originalText);
                setEnabled(true);
            }
        }
    };

    public WHawkTimerBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startDown() {
        // A second call while counting restarts the count and keeps the first saved text.
        if (left > 0) {
            removeCallbacks(tick);
        } else {
            originalText = getText();
        }
        left = SECONDS;
        setEnabled(false);
        setText(left + "秒");
        postDelayed(tick, 1000);
    }
}
