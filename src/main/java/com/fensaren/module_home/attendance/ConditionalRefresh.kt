/*
 * Calls reload on the model only when refresh is true; false does nothing.
 */
package com.fensaren.module_home.attendance

internal fun conditionalRefresh(refresh: Boolean, model: AttendanceViewModel) {
    if (refresh) model.reload()
}
