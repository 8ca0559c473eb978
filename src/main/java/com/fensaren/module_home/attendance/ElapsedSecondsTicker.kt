/*
 * Forever writes the whole seconds since startSeconds into elapsedSecondsFlow, waking at each
 * wall-clock second boundary.
 */
package com.fensaren.module_home.attendance

import kotlinx.coroutines.delay

internal suspend fun elapsedSecondsTicker(
    startSeconds: Long,
    model: AttendanceViewModel
) {
    while (true) {
        val nowMillis = System.currentTimeMillis()
        // Integer division truncates, so at nowMillis 10999 with startSeconds 5 the value is 5,
        // and the next delay is 1 ms.
        val now = nowMillis / 1000L
        val elapsed = now - startSeconds
        model.elapsedSecondsFlow().value = elapsed
        // Wait until the next whole second
        val delayMs = 1000L - (nowMillis % 1000L)
        delay(delayMs)
    }
}
