/*
 * Forever writes start plus the time elapsed since baseMillis into elapsedClockFlow, waking on
 * each whole-second boundary of that elapsed time.
 */
package com.fensaren.module_home.attendance

import kotlinx.coroutines.delay

internal suspend fun elapsedClockTicker(
    startMillis: Long?,
    baseMillis: Long,
    model: AttendanceViewModel
) {
    // A null start falls back to the current time.
    val start = startMillis ?: System.currentTimeMillis()

    while (true) {
        val elapsedMillis = System.currentTimeMillis() - baseMillis
        model.elapsedClockFlow().value = start + elapsedMillis
        // Wait until the next whole second of elapsed time
        val delayMs = 1000L - (elapsedMillis % 1000L)
        // With 2300 ms elapsed the delay is 700 ms, so the next tick lands at 3000.
        delay(delayMs)
    }
}
