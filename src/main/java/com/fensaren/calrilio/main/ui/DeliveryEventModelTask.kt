/*
 * Feeds every EventModel from eventFlow to a DeliveryEventCollector built with this scope and
 * activity, suspending until the flow completes.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.Flow
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectDeliveryEventModels(
    eventFlow: Flow<EventModel>,
    activity: MainActivity
) {
    eventFlow.collect(DeliveryEventCollector(this, activity))
}
