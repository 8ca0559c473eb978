/*
 * Routes EventModels to QuickSwitchPinEventCollector, where only two event names act, and suspends
 * until the flow ends.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectQuickSwitchPinEvent(
    flow: Flow<EventModel>,
    fragment: NewHomeFragment
) {
    flow.collect(QuickSwitchPinEventCollector(this, fragment))
}
