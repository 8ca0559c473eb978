/*
 * Passes each event from the flow to a Screen2EventCollector bound to the caller's scope and this
 * activity. Invoking it suspends until the flow completes or is cancelled.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class Screen2EventCollection(
    val flow: Flow<EventModel>,
    val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(Screen2EventCollector(scope, activity = activity))
    }
}
