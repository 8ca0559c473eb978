/*
 * A stand-in for AndroidPicker's CalendarPicker range listener (com.github.gzu-liyujiang.AndroidPicker:
 * CalendarPicker, served by JitPack only).
 */
package com.github.gzuliyujiang.calendarpicker;

import java.util.Date;

public interface OnRangeDatePickListener {
    void onRangeDatePicked(Date startDate, Date endDate);
}
