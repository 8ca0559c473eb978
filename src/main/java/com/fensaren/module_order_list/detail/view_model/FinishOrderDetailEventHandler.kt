/*
 * Marks the shown order's detail as not loaded when a finish-page event names that order.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class FinishOrderDetailEventHandler(
    private val scope: CoroutineScope,
    private val orderDetailViewModel: OrderDetailViewModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Null values are skipped, and a non-null value that is not an EventModel throws here.
        val event = value as EventModel? ?: return
        // Both the event name and the order id must match.
        if (event.event == "event_finish_order_detail_page" &&
            orderDetailViewModel.currentOrderDetail.orderId == event.data
        ) {
            orderDetailViewModel.detailLoaded = false
        }
    }
}
