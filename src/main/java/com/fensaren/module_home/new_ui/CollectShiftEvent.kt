package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun collectShiftEvent(flow: Flow<EventModel>, fragment: NewHomeFragment) {
    var collector = object : FlowCollector<EventModel> {
        override suspend fun emit(result: EventModel) {
            // Event names other than main_event_shift are ignored; openShiftPage receives both the
            // off-stat and shift view models.
            if (result.event == "main_event_shift") {
              NewHomeFragment.getNewHomeViewModelOf(fragment).openShiftPage(
                  NewHomeFragment.ixriToViewModelOf(fragment),
                  NewHomeFragment.getShiftViewModelOf(fragment)
              )
            }
        }
    }
    flow.collect(collector)
}
