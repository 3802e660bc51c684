package cn.tallatra.frame.util.pickertime;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

import cn.tallatra.frame.R;
import cn.tallatra.frame.util.CommonUtil;

/**
 * Bottom dialog for picking a time of day. The result is handed to the ResultHandler as "HH:mm"
 * when the user confirms; cancelling hands nothing back. In five-minute mode the minute column
 * only offers 00, 05, ... 55.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    private ResultHandler handler;
    private Dialog dialog;
    private TextView tv_title;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private boolean fiveMinute;
    private int hour;
    private int minute;

    /**
     * startTime and endTime are kept for the callers' signature; every caller passes "" and the
     * whole day is offered.
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startTime, String endTime) {
        this.handler = resultHandler;
        dialog = CommonUtil.bottomDialog(context, R.layout.frame_picker_time);

        tv_title = (TextView) dialog.findViewById(R.id.frame_picker_title);
        hourPicker = (NumberPicker) dialog.findViewById(R.id.frame_picker_hour);
        minutePicker = (NumberPicker) dialog.findViewById(R.id.frame_picker_minute);

        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format(Locale.US, "%02d", i);
        }
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hours.length - 1);
        hourPicker.setDisplayedValues(hours);
        initMinutes();

        dialog.findViewById(R.id.frame_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.frame_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hour = hourPicker.getValue();
                minute = minutePicker.getValue() * step();
                String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                dialog.dismiss();
                if (handler != null) {
                    handler.handle(time);
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Preselects an "HH:mm" time; text in any other form leaves the selection as it is. In
     * five-minute mode the minute is rounded down to its five-minute step.
     */
    public void setTimeSelected(String time) {
        if (time == null) {
            return;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 2) {
            return;
        }
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = Integer.parseInt(parts[1].trim());
            if (h < 0 || h > 23 || m < 0 || m > 59) {
                return;
            }
            hour = h;
            minute = m;
        } catch (NumberFormatException e) {
            return;
        }
        hourPicker.setValue(hour);
        minutePicker.setValue(minute / step());
    }

    public void setFiveMinute(boolean fiveMinute) {
        this.fiveMinute = fiveMinute;
        initMinutes();
    }

    public void show() {
        dialog.show();
    }

    private int step() {
        return fiveMinute ? 5 : 1;
    }

    /**
     * Fills the minute column for the current mode and keeps the selected minute.
     */
    private void initMinutes() {
        int step = step();
        String[] minutes = new String[60 / step];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.US, "%02d", i * step);
        }
        // The old labels are cleared first, so the range never outgrows the labels it shows.
        minutePicker.setDisplayedValues(null);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setDisplayedValues(minutes);
        minutePicker.setValue(minute / step);
    }
}
