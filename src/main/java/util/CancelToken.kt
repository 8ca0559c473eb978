package util

import android.os.SystemClock

/** A flag that a long-running loop polls to learn it should stop: set by [cancel] or a timeout. */
class CancelToken {

    @Volatile
    private var cancelled = false

    @Volatile
    private var deadline = 0L

    fun cancel() {
        cancelled = true
    }

    /** Clears the cancel and any timeout, so the token can be used again. */
    fun reset() {
        cancelled = false
        deadline = 0L
    }

    /** Cancels the token by itself [timeoutMillis] milliseconds from now. */
    fun setTimeout(timeoutMillis: Int) {
        deadline = SystemClock.elapsedRealtime() + timeoutMillis
    }

    fun isCancelled(): Boolean =
        cancelled || (deadline != 0L && SystemClock.elapsedRealtime() >= deadline)
}
