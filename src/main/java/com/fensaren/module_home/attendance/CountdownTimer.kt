/*
 * Publishes the remaining time of a countdown into the model's countdownRemaining value about once
 * a second, until the end time passes or the scope is cancelled.
 */
package com.fensaren.module_home.attendance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.countdownTimer(
    durationMillis: Long,
    model: AttendanceViewModel
) {
    val endTime = System.currentTimeMillis() + durationMillis

    while (isActive) {
        val remaining = endTime - System.currentTimeMillis()
        // Overshoot is clamped, so for 2500 ms the values run roughly 2500, 1500, 500, then 0, and
        // the loop ends.
        if (remaining <= 0L) {
            model.countdownRemaining().value = 0L
            break
        }
        model.countdownRemaining().value = remaining
        delay(1000L)
    }
}
