/*
 * Reacts to PIN login events by either running the success callback or showing an error, then
 * clears the shared flag.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector
import login.util.LoginUtils

class PinLoginEventCollector(
    private val onSuccess: () -> Unit,
    private val state: MutableState<Boolean>
) : FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        // Any other event name is ignored and leaves the flag untouched, and on success onSuccess
        // runs before the flag is cleared.
        if (value.event == "quickly_switch_pin_login_event_success") {
            onSuccess()
            state.value = false
        } else if (value.event == "quickly_switch_pin_login_event_fail") {
            // Null or non-String data becomes an empty message through the safe cast and orEmpty.
            LoginUtils.showLoginError((value.data as? String).orEmpty())
            state.value = false
        }
    }
}
