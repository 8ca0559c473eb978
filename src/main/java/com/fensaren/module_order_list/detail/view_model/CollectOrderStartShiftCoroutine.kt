/*
 * Each invoke collects the flow to its end with a new OrderStartShiftCollector bound to the given
 * view model.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectOrderStartShiftCoroutine(
    private val collectWithLifecycle: Flow<Any?>,
    private val viewModel: OrderOperationViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        collectWithLifecycle.collect(OrderStartShiftCollector(scope, viewModel))
    }
}
