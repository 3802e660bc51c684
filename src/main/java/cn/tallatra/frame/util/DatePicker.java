/*
 * Opens a date selector and writes the chosen non-empty value back into the given TextView.
 */
package cn.tallatra.frame.util;

import android.content.Context;
import android.widget.TextView;

import cn.tallatra.frame.util.picker.TimeSelector;

public class DatePicker {

    public static void selectDate(Context context, String title, String selectedDate, final TextView textView) {
        TimeSelector timeSelector = new TimeSelector(context, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                if (StringUtil.isNotEmpty(time)) {
                    textView.setText(time);
                }
            }
        }, "", "");
        timeSelector.setTitle(title);
        // Text already in the view takes priority as the preselected date, so reopening starts
        // from the last choice; selectedDate is used only when the view is empty.
        if(StringUtil.isNotEmpty(textView.getText().toString())) {
            timeSelector.setDateSelected(textView.getText().toString());
        }else {
            timeSelector.setDateSelected(selectedDate);
        }
        timeSelector.show();
    }
}
