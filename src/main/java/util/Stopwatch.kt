package util

import android.os.SystemClock

/** Measures elapsed time in milliseconds on the monotonic clock; it can be paused and resumed. */
class Stopwatch {

    private var startedAt = 0L
    private var accumulated = 0L
    private var running = false

    private fun now(): Long = SystemClock.elapsedRealtime()

    /** Starts measuring from zero. */
    fun start() {
        accumulated = 0L
        startedAt = now()
        running = true
    }

    /** Stops and clears the time measured. */
    fun reset() {
        accumulated = 0L
        running = false
    }

    /** Stops measuring and keeps the time measured so far, until [resume]. */
    fun pause() {
        if (running) {
            accumulated += now() - startedAt
            running = false
        }
    }

    /** Goes on measuring after a [reset] or [pause], adding to the time measured so far. */
    fun resume() {
        if (!running) {
            startedAt = now()
            running = true
        }
    }

    fun isRunning(): Boolean = running

    /** The milliseconds measured so far. */
    fun elapsed(): Long = accumulated + if (running) now() - startedAt else 0L
}
