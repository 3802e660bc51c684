package cn.tallatra.frame.util.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.tallatra.frame.R;
import cn.tallatra.frame.util.CommonUtil;

/**
 * Bottom dialog for picking a date. The result is handed to the ResultHandler as "yyyy-MM-dd"
 * when the user confirms; cancelling hands nothing back.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd";

    private ResultHandler handler;
    private Dialog dialog;
    private TextView tv_title;
    private DatePicker datePicker;

    /**
     * startDate and endDate ("yyyy-MM-dd") bound the selectable range. An empty startDate keeps
     * the picker's own lower bound, and an empty endDate ends the range today.
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        dialog = CommonUtil.bottomDialog(context, R.layout.frame_picker_date);

        tv_title = (TextView) dialog.findViewById(R.id.frame_picker_title);
        datePicker = (DatePicker) dialog.findViewById(R.id.frame_picker_date);

        Date start = parse(startDate);
        if (start != null) {
            datePicker.setMinDate(start.getTime());
        }
        Date end = parse(endDate);
        datePicker.setMaxDate(end != null ? end.getTime() : System.currentTimeMillis());

        dialog.findViewById(R.id.frame_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.frame_picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.clearFocus();
                String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                dialog.dismiss();
                if (handler != null) {
                    handler.handle(date);
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Preselects a "yyyy-MM-dd" date; text in any other form leaves the selection as it is.
     */
    public void setDateSelected(String date) {
        Date selected = parse(date);
        if (selected == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selected);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }

    private static Date parse(String date) {
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
