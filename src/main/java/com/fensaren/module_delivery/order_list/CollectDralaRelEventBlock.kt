/*
 * Collects the untyped event flow, handing every emitted value, together with the caller's scope
 * and the fragment, to CollectDralaRelEventInlined1Collector.
 */
package com.fensaren.module_delivery.order_list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectDralaRelEventBlock(
    private val events: Flow<*>,
    private val fragment: DeliveryOrderListFragment
) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        events.collect(CollectDralaRelEventInlined1Collector(scope, fragment))
    }
}
