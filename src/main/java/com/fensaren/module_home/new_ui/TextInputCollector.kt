package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

class TextInputCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Each string is recorded as a call before the sound plays and the list refreshes.
        fragment.fenveTixViewModel.addCall(value)
        if (fragment.newHomeViewModel.isSoundEnabled()) {
            fragment.mediaPlayer.start()
        }
        fragment.fenveTixViewModel.refreshCalls()
    }
}
