/*
 * Holds one shared static map of selected picker positions.
 */
package cn.tallatra.frame.util.photo;

import android.util.SparseBooleanArray;

public class Utility {
    /**
     * 选图时每个位置是否选中（位置 → 是否选中）
     */
    public static SparseBooleanArray mSelectTemp = new SparseBooleanArray();
}
