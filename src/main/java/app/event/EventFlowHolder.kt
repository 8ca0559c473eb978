/*
 * Holds one app-wide state flow with the latest event, which starts as null.
 */
package app.event

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableStateFlow

object EventFlowHolder {
    val events = MutableStateFlow<EventModel?>(null)
}
