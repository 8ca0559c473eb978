/*
 * Passes each token status string to a DeliveryTokenCollector, suspending the caller until the
 * flow completes.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectDeliveryTokenStates(
    tokenStatusFlow: Flow<String>,
    activity: MainActivity
) {
    tokenStatusFlow.collect(DeliveryTokenCollector(this, activity))
}
