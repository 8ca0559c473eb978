/*
 * Collects the wrapped flow into a CollectEventEmitterTwo for the given scope, suspending until
 * the flow completes.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventCoroutineTwo(
    private val flow: Flow<EventModel>
) {
    suspend fun collectEvent(scope: CoroutineScope) {
        flow.collect(CollectEventEmitterTwo(scope))
    }
}
