/*
 * Two independent process-wide event flows with no replay or buffer; an event emitted on one never
 * reaches collectors of the other.
 */
package app.events4

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowPair {
    val primaryEvents = MutableSharedFlow<EventModel>()
    val secondaryEvents = MutableSharedFlow<EventModel>()
}
