/*
 * Turns login events from the flow into navigation to the login screen, carrying the event's list
 * of support platforms.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import delivery.DeliveryNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class LoginEventCollector(
    private val scope: CoroutineScope
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null value passes this nullable cast and is ignored, but a non-null value that is not
        // an EventModel throws.
        val eventModel = value as EventModel?
        if (eventModel != null) {
            if (eventModel.event == "event_to_login") {
                // The safe cast skips navigation when data is not an ArrayList, and element types
                // are not checked at runtime.
                @Suppress("UNCHECKED_CAST") (eventModel.data as? java.util.ArrayList<com.fensaren.data.delivery.calrilio.model.SupportPlatform>)?.let {
                    DeliveryNavigator.navigateToLogin(it)
                }
            }
        }
    }
}
