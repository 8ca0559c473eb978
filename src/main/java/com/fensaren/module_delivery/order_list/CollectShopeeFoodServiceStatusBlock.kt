/*
 * Collects the flow into a status collector bound to the fragment, suspending the caller until the
 * flow completes.
 */
package com.fensaren.module_delivery.order_list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectShopeeFoodServiceStatusBlock(
    val flow: Flow<Any?>,
    val delegate: DeliveryOrderListFragment,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // A new collector is built on each invocation, carrying the caller's scope.
        val collector = ShopeeFoodServiceStatusCollector(scope, delegate)
        flow.collect(collector)
    }
}
