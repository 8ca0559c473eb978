package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun collectCalriLioUpdates6(flow: Flow<String>, fragment: NewHomeFragment) {
    var collector = object : FlowCollector<String> {
        override suspend fun emit(value: String) {
            NewHomeFragment.getNewHomeViewModelOf(fragment).reloadCalriLio()
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrders()
            // Every value triggers the reload and refresh; the sound plays only while the pin is
            // shown and the value isn't "CalriLio:Order:Update".
            if (NewHomeFragment.getNewHomeViewModelOf(fragment).isCalriLioShown() && value != "CalriLio:Order:Update") {
                NewHomeFragment.getMediaPlayerOf(fragment).start()
            }
        }
    }
    flow.collect(collector)
}
