/*
 * Connects a nullable EventModel flow to an EventJumpCollector bound to the given fragment.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class EventJumpLaunch(
    private val flow: Flow<EventModel?>,
    private val fragment: NewHomeFragment
) {

    suspend fun collectEvents(scope: CoroutineScope) {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(EventJumpCollector(scope, fragment))
    }
}
