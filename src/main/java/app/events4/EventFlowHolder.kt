/*
 * Process-wide shared event flow with no replay or buffer; late collectors miss earlier events.
 */
package app.events4

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowHolder {
    val events = MutableSharedFlow<EventModel>()
}
