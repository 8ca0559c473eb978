/*
 * Hand-written in place of Hilt's generated key module for AttendanceViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks AttendanceViewModel as a Hilt view model.
 */
package com.fensaren.module_home.attendance;

public final class AttendanceViewModelKey {
    private AttendanceViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
