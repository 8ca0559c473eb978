/*
 * Collects the flow in the caller's coroutine, handing each value to the collector that dispatches
 * bill events.
 */
package com.fensaren.module_checkout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun Flow<Any?>.collectWithLifecycle(
    scope: CoroutineScope,
    activity: BillActivity
) {
    this.collect(
        collector = CollectWithLifecycleCollector(
            scope = scope,
            activity = activity
        )
    )
}
