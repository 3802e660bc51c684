/*
 * Tints the window's status bar, and does so only on Android 5.0 (Lollipop) and later; on older
 * releases both methods return without changing anything. The three-argument form darkens the
 * colour and then passes it to the two-argument form, which does all the window work.
 */
package cn.tallatra.frame.statebar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色（Android 5.0 及以上）
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A colour set on the status bar only shows when the bar is not translucent and the
            // window draws the system bar backgrounds, so both flags are changed before the colour
            // is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
    }

    /**
     * @param alpha 0-255, how much black is mixed into the colour; 0 keeps it as given (a
     *              transparent colour stays transparent)
     */
    public static void setStatusBarColor(Activity activity, int statusColor, int alpha) {
        // Each channel is scaled toward black and rounded by the +0.5. For example, alpha 51 gives
        // a = 0.8, so a red of 200 becomes 160; alpha 255 gives black but keeps the original
        // alpha.
        float a = 1 - alpha / 255f;
        int color = Color.argb(Color.alpha(statusColor),
                (int) (Color.red(statusColor) * a + 0.5f),
                (int) (Color.green(statusColor) * a + 0.5f),
                (int) (Color.blue(statusColor) * a + 0.5f));
        setStatusBarColor(activity, color);
    }
}
