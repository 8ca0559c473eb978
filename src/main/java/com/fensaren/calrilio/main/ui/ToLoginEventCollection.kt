/*
 * Collects the given flow into a ToLoginEventCollector built from the scope,
 * suspending until the flow ends or is cancelled.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ToLoginEventCollection(
    private val flow: Flow<EventModel?>,
) {
    public suspend fun collect(scope: CoroutineScope) {
        flow.collect(ToLoginEventCollector(scope))
    }
}
