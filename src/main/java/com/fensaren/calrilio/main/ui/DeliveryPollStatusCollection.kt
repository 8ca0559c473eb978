/*
 * Collects platform service status strings into a DeliveryPollStatusCollector. Only the scope is
 * passed on; no activity is involved.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class DeliveryPollStatusCollection(
    val flow: Flow<String>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(DeliveryPollStatusCollector(scope))
    }
}
