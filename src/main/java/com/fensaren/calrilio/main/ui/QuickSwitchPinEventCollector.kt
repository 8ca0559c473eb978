/*
 * Reloads the user session, passing true, when the quickly_switch_pin_login_event_success event
 * arrives, and ignores all other events.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class QuickSwitchPinEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // This cast is not nullable, so a null or non-EventModel value throws and ends the
        // collection.
        val eventModel = value as EventModel
        if (eventModel.event == "quickly_switch_pin_login_event_success") {
            activity.mainViewModel.loadUserSession(true)
        }
    }

}
