/*
 * Collects the flow until it completes, routing each value through one ShopStatusRefreshCollector instance.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectShopStatusRefreshes(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(ShopStatusRefreshCollector(this, activity))
}
