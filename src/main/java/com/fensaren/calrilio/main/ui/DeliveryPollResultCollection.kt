/*
 * Feeds each DeliveryToken from the flow into a DeliveryPollResultCollector, which starts or stops
 * polling by token status. Invoking it suspends for the whole collection.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import delivery.token2.DeliveryToken

class DeliveryPollResultCollection(
    val flow: Flow<DeliveryToken>,
    val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(DeliveryPollResultCollector(scope, activity = activity))
    }
}
