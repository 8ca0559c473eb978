package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ShopChangeEventCollector(
    private val scope: CoroutineScope,
    private val fragment: NewHomeFragment
) : FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        // Event names matching none of the three branches have no effect.
        if (value.event == "main_event_refresh_shop") {
            // Another shop was chosen: the home reloads with the server's settings of that shop,
            // and the shift view model reads that shop's settings.
            NewHomeFragment.getNewHomeViewModelOf(fragment).initPage(true)
            NewHomeFragment.getShiftViewModelOf(fragment).initData()
            // The same reset as after a quick PIN switch (NewHomeFragment.initViews).
            NewHomeFragment.getShiftViewModelOf(fragment).pageSize.value = 0
        }
        else if (value.event == "main_event_refresh_home") {
            NewHomeFragment.getNewHomeViewModelOf(fragment).initPage(true)
        }
        else if (value.event == "main_event_refresh_order") {
            NewHomeFragment.getNewHomeViewModelOf(fragment).getOrderProcessingCountModel()
            // The count is reloaded before orders are refreshed, in the same order as the order
            // collectors.
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrder()
        }
    }
}
