/*
 * Suspends collecting the flow until it ends or is cancelled, passing every event in turn to one
 * ShopChangeEventCollector.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun collectShopChangeEvents(scope: CoroutineScope, flow: Flow<EventModel>, activity: MainActivity) {
    flow.collect(ShopChangeEventCollector(scope, activity))
}
