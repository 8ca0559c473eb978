/*
 * Holds one app-wide shared flow of EventModel values; with no replay, collectors only receive
 * events emitted after they start collecting.
 */
package app.events

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventHub {
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow<EventModel>()
}
