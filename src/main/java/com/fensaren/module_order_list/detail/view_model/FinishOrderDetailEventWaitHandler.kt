/*
 * When a finish-page event names the order currently held by the view model, requests a history
 * list refresh instead of changing detail state.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import app.events2.HistoryRefreshEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class FinishOrderDetailEventWaitHandler(
    private val scope: CoroutineScope,
    private val orderDetailViewModel: OrderDetailViewModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val event = value as EventModel? ?: return
        // Null values are skipped, and events for other orders or with other names are ignored.
        if (event.event == "event_finish_order_detail_page" &&
            orderDetailViewModel.currentOrderDetail.orderId == event.data
        ) {
            HistoryRefreshEvents.emitRefreshHistoryList()
        }
    }
}
