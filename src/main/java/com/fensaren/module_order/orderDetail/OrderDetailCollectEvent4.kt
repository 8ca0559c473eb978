/*
 * Suspends until the flow ends, handing every value to an OrderDetailCollectEvent4Collector bound
 * to this activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun OrderDetailActivity.collectEvent4(
    flow: Flow<Any?>,
    scope: CoroutineScope
) = flow.collect(OrderDetailCollectEvent4Collector(scope, this))
