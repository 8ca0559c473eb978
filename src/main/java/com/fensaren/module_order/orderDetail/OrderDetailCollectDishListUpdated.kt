/*
 * Suspends while the flow is collected, feeding every value to an
 * OrderDetailDishListUpdatedCollector for this activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun OrderDetailActivity.collectDishListUpdated(
    flow: Flow<Any?>,
    scope: CoroutineScope
) = flow.collect(OrderDetailDishListUpdatedCollector(scope, this))
