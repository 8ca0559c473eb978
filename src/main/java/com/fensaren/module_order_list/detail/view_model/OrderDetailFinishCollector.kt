/*
 * Closes the order detail page when a finish event names the order being shown. Collected values
 * are cast to EventModel. Only "event_finish_order_detail_page" is acted on, and only when its
 * data equals the current order's id. When the debug flag is on, each value is logged first.
 * Exceptions while handling a value are logged and are not rethrown.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import debug.DebugFlags
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class OrderDetailFinishCollector(
    private val scope: CoroutineScope,
    private val orderDetailViewModel: OrderDetailViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val event =
                (if (value is EventModel) value.event else value.toString()) ?: ""
            ErrorReporter.log("DEBUG.collected", "<-- collected $event in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // A value that is not an EventModel fails the cast and is reported below
            val event = value as EventModel? ?: return
            when (event.event) {
                "event_finish_order_detail_page" -> {
                    // The comparison uses equals, so data of a different type from orderId, or
                    // null data with a non-null id, never matches. Finish events for other orders
                    // are ignored.
                    if(orderDetailViewModel.currentOrder.orderId == event.data) {
                        orderDetailViewModel.onOrderDetailFinish(false)
                    }
                }
            }
        } catch (e: Exception) {
            // Cancellation is told apart from other errors only for logging; both are swallowed
            // here.
            val isCancellation = (e is CancellationException) && (e.cause == null || e.cause is CancellationException)
            ErrorReporter.log(if(isCancellation)"Cancellation" else "Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to ErrorReporter.stackTrace()
            ), isDebug = false, upload = true)
        }
    }
}
