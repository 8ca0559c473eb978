package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes or this scope is cancelled.
 */
internal suspend fun CoroutineScope.orderStateCollectCoroutine(
    flow: Flow<Any?>,
    viewModel: OrderOperationViewModel,
) {
    flow.collect(OrderStateEmitter(this, viewModel))
}
