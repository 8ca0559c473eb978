package sync

import kotlinx.coroutines.delay

/**
 * The pause after a success toast, so the message stays on screen before the page changes or the
 * dialog closes (the same half second the gift card screen waits).
 */
object SuccessWaiter {

    private const val SUCCESS_TOAST_MILLIS = 500L

    suspend fun await() {
        delay(SUCCESS_TOAST_MILLIS)
    }
}
