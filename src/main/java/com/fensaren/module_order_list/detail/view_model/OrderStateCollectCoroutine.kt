/*
 * Collects event models until the flow completes, passing each to an OrderStateEmitter built from
 * this scope and view model.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.orderStateCollectCoroutine(
    flow: Flow<EventModel?>,
    viewModel: OrderOperationViewModel,
) {
    flow.collect(OrderStateEmitter(this, viewModel))
}
