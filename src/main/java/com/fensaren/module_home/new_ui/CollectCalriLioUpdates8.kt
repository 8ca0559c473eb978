package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun collectCalriLioUpdates8(flow: Flow<String>, fragment: NewHomeFragment) {
    var collector = object : FlowCollector<String> {
        override suspend fun emit(value: String) {
            NewHomeFragment.getNewHomeViewModelOf(fragment).reloadCalriLio()
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrders()
            // Every emission reloads the pin and refreshes orders; only a shown pin and a value
            // other than the update string start playback.
            if (NewHomeFragment.getNewHomeViewModelOf(fragment).isCalriLioShown() && value != "CalriLio:Order:Update") {
                NewHomeFragment.getMediaPlayerOf(fragment).start()
            }
        }
    }
    flow.collect(collector)
}
