/*
 * Collects the flow until it completes, passing each value to a FinishOrderDetailEventHandler
 * bound to this scope and view model.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.finishOrderDetailEventCollectCoroutine(
    flow: Flow<Any?>,
    orderDetailViewModel: OrderDetailViewModel,
) {
    flow.collect(FinishOrderDetailEventHandler(this, orderDetailViewModel))
}
