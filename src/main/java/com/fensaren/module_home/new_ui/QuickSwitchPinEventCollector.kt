package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope

class QuickSwitchPinEventCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        // Events other than the two quick-switch PIN events are ignored.
        when (value.event) {
            "quickly_switch_pin_login_event_success" -> {
                // First argument keeps its default value
                fragment.newHomeViewModel.initPage(switchUser = true)
                // Runs after initPage returns, so the shift query follows the switched-user
                // reload.
                fragment.shiftViewModel.queryCurrentShift(false)
            }
            "quickly_switch_pin_login_event_show" -> {
                fragment.loginViewModel.updateUseCasePinLogin(true)
            }
        }
    }
}
