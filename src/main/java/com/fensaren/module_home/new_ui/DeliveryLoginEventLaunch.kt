/*
 * Collects the given flow into a delivery login collector built with the scope this runs in.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class DeliveryLoginEventLaunch(
    private val flow: Flow<Any>,
    private val fragment: HomeFragment
) {
    suspend fun CoroutineScope.run() {
        flow.collect(DeliveryLoginEventCollector(this, fragment))
    }
}
