/*
 * Broadcasts an order-list refresh event on a shared flow, and passes isReset (true by default) to
 * collectors as the event's second argument.
 */
package app.refresh

import app.ext.emitAndAwait
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object OrderListRefresher {

    val refreshFlow = MutableSharedFlow<EventModel>()

    suspend fun sendRefresh(isReset: Boolean = true) {
        refreshFlow.emitAndAwait(
            EventModel(
                "event_quickly_order_list_refresh",
                isReset
            )
        )
    }
}
