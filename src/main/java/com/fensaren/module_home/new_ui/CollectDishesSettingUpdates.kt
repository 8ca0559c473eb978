package com.fensaren.module_home.new_ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun collectDishesSettingUpdates(flow: Flow<String>, fragment: NewHomeFragment) {
    var collector = object : FlowCollector<String> {
        override suspend fun emit(value: String) {
            NewHomeFragment.getNewHomeViewModelOf(fragment).getOrderProcessingCountModel()
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrder()
            // Each value recounts and refreshes first; the sound then starts only if the
            // notification sound is on and the value isn't the update string.
            if (NewHomeFragment.getNewHomeViewModelOf(fragment).notificationSound && value != "CalriLio:Order:Update") {
                NewHomeFragment.getMediaPlayerOf(fragment).start()
            }
        }
    }
    flow.collect(collector)
}
