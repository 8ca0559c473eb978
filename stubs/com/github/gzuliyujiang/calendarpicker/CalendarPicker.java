/*
 * A stand-in for AndroidPicker's CalendarPicker (com.github.gzu-liyujiang.AndroidPicker:CalendarPicker,
 * served by JitPack only): a dialog with a cancel and an OK button above a month calendar. Between the
 * bounds of setRangeDate, the first tapped day starts the range and the next one ends it (a day before
 * the start starts it again); OK hands the range to the OnRangeDatePickListener (one day alone is a
 * one-day range). Only the members the app calls.
 */
package com.github.gzuliyujiang.calendarpicker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.calendarpicker.core.ColorScheme;
import com.github.gzuliyujiang.dialog.DialogConfig;

import java.util.Calendar;
import java.util.Date;

public class CalendarPicker extends Dialog {
    private final TextView cancelView;
    private final TextView okView;
    private final CalendarView calendarView;
    private ColorScheme colorScheme = new ColorScheme();
    private OnRangeDatePickListener onRangeDatePickListener;
    private Date minDate;
    private Date maxDate;
    private Date startDate;
    private Date endDate;

    public CalendarPicker(Activity activity) {
        this(activity, 0);
    }

    public CalendarPicker(Activity activity, int themeResId) {
        super(activity, themeResId);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(DialogConfig.getDialogColor().contentBackgroundColor());

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        cancelView = new TextView(activity);
        cancelView.setText(android.R.string.cancel);
        cancelView.setOnClickListener(v -> dismiss());
        okView = new TextView(activity);
        okView.setText(android.R.string.ok);
        okView.setGravity(Gravity.END);
        okView.setOnClickListener(v -> onOk());
        header.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(okView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(header);

        calendarView = new CalendarView(activity);
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, dayOfMonth);
            onDayPicked(calendar.getTime());
        });
        content.addView(calendarView);
        setContentView(content);
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getOkView() {
        return okView;
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme == null ? new ColorScheme() : colorScheme;
        okView.setTextColor(this.colorScheme.dayStressTextColor());
    }

    /** The days that can be picked, from minDate to maxDate. */
    public void setRangeDate(Date minDate, Date maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        calendarView.setMinDate(minDate.getTime());
        calendarView.setMaxDate(maxDate.getTime());
    }

    /** The range shown as picked when the dialog opens. */
    public void setSelectedDate(long startMillis, long endMillis) {
        startDate = new Date(Math.min(startMillis, endMillis));
        endDate = new Date(Math.max(startMillis, endMillis));
        calendarView.setDate(endDate.getTime(), false, true);
    }

    public void setOnRangeDatePickListener(OnRangeDatePickListener listener) {
        this.onRangeDatePickListener = listener;
    }

    private void onDayPicked(Date day) {
        if (minDate != null && day.before(startOfDay(minDate))) return;
        if (maxDate != null && day.after(maxDate)) return;
        if (startDate == null || endDate != null || day.before(startDate)) {
            startDate = day;
            endDate = null;
        } else {
            endDate = day;
        }
    }

    private void onOk() {
        if (startDate == null) return;
        if (onRangeDatePickListener != null) {
            onRangeDatePickListener.onRangeDatePicked(startDate, endDate == null ? startDate : endDate);
        } else {
            dismiss();
        }
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
