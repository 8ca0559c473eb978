/*
 * Suspends collecting the flow until it ends or is cancelled, passing each event in turn to one
 * UnloginCustomerEventCollector.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun collectUnloginCustomerEvents(scope: CoroutineScope, flow: Flow<EventModel>, activity: MainActivity) {
    flow.collect(UnloginCustomerEventCollector(scope, activity))
}
