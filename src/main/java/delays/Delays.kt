package delays

import kotlinx.coroutines.delay

/** Pauses that let the UI finish what it shows before the next step. */
object Delays {
    /** How long an activity transition takes to play. */
    private const val TRANSITION_MILLIS = 300L

    /** Waits until an activity transition started now has played. */
    suspend fun awaitTransition() = delay(TRANSITION_MILLIS)
}
