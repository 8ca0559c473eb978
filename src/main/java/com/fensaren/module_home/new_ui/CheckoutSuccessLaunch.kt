/*
 * Connects a nullable EventModel flow to a CheckoutSuccessCollector for one fragment, so checkout
 * events can refresh its orders.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CheckoutSuccessLaunch(
    private val flow: Flow<EventModel?>,
    private val fragment: NewHomeFragment
) {
    suspend fun collectEvents(scope: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(CheckoutSuccessCollector(scope, fragment))
    }
}
