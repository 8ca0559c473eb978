package common.events

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

// Boolean flag event bus; keeps only the latest unconsumed value
object FlagEvents {
    /**
     * With no replay, values emitted while nothing is collecting are lost. The one-slot buffer
     * lets emit proceed without suspending.
     */
    private val events: MutableSharedFlow<Boolean> =
        MutableSharedFlow(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun events(): MutableSharedFlow<Boolean> = events
}
