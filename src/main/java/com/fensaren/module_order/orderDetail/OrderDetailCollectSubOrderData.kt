/*
 * Collects the flow to completion, passing each value to an OrderDetailSubOrderDataCollector
 * built for this activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun OrderDetailActivity.collectSubOrderData(
    flow: Flow<Any?>,
    scope: CoroutineScope
) = flow.collect(OrderDetailSubOrderDataCollector(scope, this))
