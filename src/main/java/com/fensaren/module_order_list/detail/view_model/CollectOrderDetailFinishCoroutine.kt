/*
 * Each invoke collects the flow to its end with a new OrderDetailFinishCollector tied to the given
 * OrderDetailViewModel, suspending until the flow ends.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectOrderDetailFinishCoroutine(
    private val collectWithLifecycle: Flow<Any?>,
    private val orderDetailViewModel: OrderDetailViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        collectWithLifecycle.collect(OrderDetailFinishCollector(scope, orderDetailViewModel))
    }
}
