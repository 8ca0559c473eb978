/*
 * Feeds each EventModel to a CallerIdEventCollector and suspends the caller until the flow ends or
 * is cancelled.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectCallerIdEvent(flow: Flow<EventModel>, fragment: NewHomeFragment) {
    flow.collect(CallerIdEventCollector(this, fragment))
}
