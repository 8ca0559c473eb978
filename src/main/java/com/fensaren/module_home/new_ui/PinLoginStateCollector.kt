/*
 * Handles a Boolean flow: each true value makes shiftViewModel resync the shift status with
 * argument true, and false is ignored.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

class PinLoginStateCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            fragment.shiftViewModel.syncShiftStatus(true)
        }
    }
}
