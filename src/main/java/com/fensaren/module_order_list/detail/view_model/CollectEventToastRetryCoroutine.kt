/*
 * Each invoke collects the whole flow with a fresh EventToastRetryCollector, suspending until the
 * flow ends.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventToastRetryCoroutine(private val collectWithLifecycle: Flow<Any?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        collectWithLifecycle.collect(EventToastRetryCollector(scope))
    }
}
