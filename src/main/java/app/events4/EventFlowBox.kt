/*
 * Process-wide shared event flow with no replay or buffer; events emitted while nobody collects
 * are dropped.
 */
package app.events4

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object EventFlowBox {
    val events = MutableSharedFlow<EventModel>()
}
