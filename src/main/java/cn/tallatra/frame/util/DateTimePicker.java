/*
 * Opens a time selector seeded from a TextView and reports each non-empty chosen time through one
 * static listener shared by every call.
 */
package cn.tallatra.frame.util;

import android.content.Context;
import android.widget.TextView;

import cn.tallatra.frame.util.pickertime.TimeSelector;

public class DateTimePicker {
    /**
     * The listener is static, so setting a new one replaces the previous one for all later pickers
     * until it is set to null.
     */
    public static void setOnResultListener(OnResultListener listener) {
        DateTimePicker.mOnResultListener = listener;
    }
    public static OnResultListener mOnResultListener;
    public static void selectTime(Context context, final boolean fiveMinute, String title, String selectedDate, final TextView textView) {
        TimeSelector timeSelector = new TimeSelector(context, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                if (StringUtil.isNotEmpty(time)) {
                    // In five-minute mode the view is left unchanged and the time reaches only the
                    // listener, so the caller must set the text itself.
                    if(!fiveMinute) {
                        textView.setText(time);
                    }
                    if(mOnResultListener != null) {
                        mOnResultListener.result(time);
                    }
                }
            }
        }, "", "");
        timeSelector.setTitle(title);
        if(StringUtil.isNotEmpty(textView.getText().toString())) {
            timeSelector.setTimeSelected(textView.getText().toString());
        }else {
            timeSelector.setTimeSelected(selectedDate);
        }
        timeSelector.setFiveMinute(fiveMinute);
        timeSelector.show();
    }
    public interface OnResultListener {
        void result(String time);
    }
}
