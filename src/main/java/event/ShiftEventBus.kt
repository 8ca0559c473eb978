package event

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Shift events shared between screens: the id of each shift that has just ended.
 */
object ShiftEventBus {

    private val shiftEnded = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** The ids of the shifts ended on this device, emitted once each end succeeds. */
    fun shiftEndedFlow(): MutableSharedFlow<String> = shiftEnded
}
