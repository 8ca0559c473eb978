/*
 * Collects the validity string flow, passing each value, including null, to a
 * VeltaLiaValidityCollector built from the caller's scope and fragment.
 */
package com.fensaren.module_delivery.order_list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectVeltaLiaValidityBlock(
    private val events: Flow<String?>,
    private val fragment: DeliveryOrderListFragment
) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        events.collect(VeltaLiaValidityCollector(scope, fragment))
    }
}
