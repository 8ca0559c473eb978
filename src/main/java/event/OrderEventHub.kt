package event

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Order-screen events for the customer displays: each one tells the open order screen to read the
 * customer display list (CDSManager) again, since a display was added, changed or removed.
 */
object OrderEventHub {

    private val events: MutableSharedFlow<EventModel> = MutableSharedFlow(extraBufferCapacity = 16)

    fun flow(): MutableSharedFlow<EventModel> = events
}
