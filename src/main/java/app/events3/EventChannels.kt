/*
 * Holds two shared-flow event channels of EventModel as JVM-visible static fields; getEventChannel
 * returns the same eventChannel object, never secondaryEventChannel.
 */
package app.events3

import kotlinx.coroutines.flow.MutableSharedFlow

import com.fensaren.module_common.model.EventModel

object EventChannels {
    @JvmField
    val eventChannel = MutableSharedFlow<EventModel>()
    @JvmField
    val secondaryEventChannel = MutableSharedFlow<EventModel>()
    fun getEventChannel(): MutableSharedFlow<EventModel> {
        return eventChannel
    }
}
