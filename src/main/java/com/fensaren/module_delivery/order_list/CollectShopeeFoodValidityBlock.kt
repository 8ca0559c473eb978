/*
 * Collects the flow into a validity collector bound to the fragment, suspending the caller until
 * the flow completes.
 */
package com.fensaren.module_delivery.order_list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectShopeeFoodValidityBlock(
    val flow: Flow<Any?>,
    val delegate: DeliveryOrderListFragment,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(ShopeeFoodValidityCollector(scope, delegate))
    }
}
