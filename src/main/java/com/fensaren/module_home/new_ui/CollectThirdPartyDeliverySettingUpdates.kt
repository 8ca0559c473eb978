package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun collectThirdPartyDeliverySettingUpdates(flow: Flow<String>, fragment: NewHomeFragment) {
    var collector = object : FlowCollector<String> {
        override suspend fun emit(value: String) {
            NewHomeFragment.getNewHomeViewModelOf(fragment).getOrderProcessingCountModel()
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrder()
            // Every value recounts and refreshes the orders; the sound plays only when the
            // notification sound is on and the value isn't "CalriLio:Order:Update".
            if (NewHomeFragment.getNewHomeViewModelOf(fragment).notificationSound && value != "CalriLio:Order:Update") {
                NewHomeFragment.getMediaPlayerOf(fragment).start()
            }
        }
    }
    flow.collect(collector)
}
