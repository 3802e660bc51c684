/*
 * Reads the platform's "status_bar_height" dimension by name, and gives 0 when the platform
 * defines no such resource.
 */
package cn.tallatra.frame.util;

import android.content.Context;

public class ScreenUtils {
    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
