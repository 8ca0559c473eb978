/*
 * Collects the flow until it completes, routing each value through an
 * OrderDetailCollectEvent5Collector for this activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun OrderDetailActivity.collectEvent5(
    flow: Flow<Any?>,
    scope: CoroutineScope
) = flow.collect(OrderDetailCollectEvent5Collector(scope, this))
