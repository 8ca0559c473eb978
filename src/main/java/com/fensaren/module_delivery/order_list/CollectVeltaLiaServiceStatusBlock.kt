package com.fensaren.module_delivery.order_list

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectVeltaLiaServiceStatusBlock(
    private val events: Flow<EventModel?>,
    private val fragment: DeliveryOrderListFragment
) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the flow completes. Each event goes to
        // VeltaLiaServiceStatusCollector for this fragment.
        events.collect(VeltaLiaServiceStatusCollector(scope, fragment))
    }
}
