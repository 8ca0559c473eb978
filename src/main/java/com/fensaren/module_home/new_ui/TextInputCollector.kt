package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

class TextInputCollector(val scope: CoroutineScope, val fragment: NewHomeFragment): FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Each string is a new call's record id: its card is fetched before the sound plays and
        // the list refreshes.
        fragment.fenveTixViewModel.getFenveTixDetail(value)
        if (fragment.newHomeViewModel.notificationSound) {
            fragment.mediaPlayer.start()
        }
        fragment.fenveTixViewModel.refreshList()
    }
}
