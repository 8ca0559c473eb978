/*
 * Collects the given flow to its end with a new EventToastCollector each time it is invoked.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventToastCoroutine(private val collectWithLifecycle: Flow<Any?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        collectWithLifecycle.collect(EventToastCollector(scope))
    }
}
