/*
 * Collects the flow until it completes, routing each value through one ShopDataRefreshCollector instance.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectShopDataRefreshes(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(ShopDataRefreshCollector(this, activity))
}
