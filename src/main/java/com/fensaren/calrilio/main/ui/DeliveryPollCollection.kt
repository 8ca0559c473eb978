/*
 * Collects the given flow with a DeliveryPollEventCollector built from the caller's scope and this
 * activity. Invoking it suspends until the flow completes or the calling coroutine is cancelled.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class DeliveryPollCollection(
    val flow: Flow<Any?>,
    val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(DeliveryPollEventCollector(scope, activity = activity))
    }
}
