package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun collectSelfDeliveryUpdates(flow: Flow<String>, fragment: NewHomeFragment) {
    var collector = object : FlowCollector<String> {
        override suspend fun emit(value: String) {
            NewHomeFragment.getNewHomeViewModelOf(fragment).getOrderProcessingCountModel()
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrder()
            // Recount and refresh happen for every value; the sound is skipped when the
            // notification sound is off or for the plain update value.
            if (NewHomeFragment.getNewHomeViewModelOf(fragment).notificationSound && value != "CalriLio:Order:Update") {
                NewHomeFragment.getMediaPlayerOf(fragment).start()
            }
        }
    }
    flow.collect(collector)
}
