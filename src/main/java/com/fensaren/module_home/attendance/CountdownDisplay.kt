/*
 * Writes the time left before a fixed end into the model's countdownDisplay value roughly every
 * second, finishing with 0 or stopping on cancellation.
 */
package com.fensaren.module_home.attendance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.countdownDisplay(
    durationMillis: Long,
    model: AttendanceViewModel
) {
    // The end is fixed once from the wall clock, so delay drift does not accumulate, because each
    // tick recomputes the remaining time.
    val endTime = System.currentTimeMillis() + durationMillis

    while (isActive) {
        val remaining = endTime - System.currentTimeMillis()
        if (remaining <= 0L) {
            model.countdownDisplay().value = 0L
            break
        }
        model.countdownDisplay().value = remaining
        delay(1000L)
    }
}
