/*
 * A stand-in for AndroidPicker's CalendarPicker date helpers (com.github.gzu-liyujiang.AndroidPicker:
 * CalendarPicker, served by JitPack only): the one the order-list date filter calls.
 */
package com.github.gzuliyujiang.calendarpicker.core;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    /** The day of the month (1-31) of the given date, in the default time zone. */
    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
