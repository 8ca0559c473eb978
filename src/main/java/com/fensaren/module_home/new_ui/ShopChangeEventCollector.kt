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
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshShop()
            NewHomeFragment.getShiftViewModelOf(fragment).reloadShifts()
            // The scroll to position 0 runs through the login view model's whenReady instead of
            // straight after reloadShifts.
            NewHomeFragment.getLoginViewModelOf(fragment).whenReady{
                NewHomeFragment.getShiftViewModelOf(fragment).scrollToPosition(0)
            }
        }
        else if (value.event == "main_event_refresh_home") {
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshHome()
        }
        else if (value.event == "main_event_refresh_order") {
            NewHomeFragment.getNewHomeViewModelOf(fragment).reloadCalriLio()
            // The pin is reloaded before orders are refreshed, in the same order as the order-pin
            // collectors.
            NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrders()
        }
    }
}
