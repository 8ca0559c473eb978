/*
 * Unconditionally reloads the attendance model and returns whatever reload returns.
 */
package com.fensaren.module_home.attendance

internal fun refreshAction(model: AttendanceViewModel) = model.reload()
