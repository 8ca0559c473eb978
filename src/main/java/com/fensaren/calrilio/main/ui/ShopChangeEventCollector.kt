/*
 * Acts only on shop-refresh events: tells the main view model the shop changed, then has the
 * workbench view model reload shop data and state.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ShopChangeEventCollector(val scope: CoroutineScope, private val activity: MainActivity) :
    FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        // Events with any other name are ignored.
        if (value.event == "main_event_refresh_shop") {
            activity.mainViewModel.onShopChanged()
            activity.workBenchViewModel.refreshShopData()
            activity.workBenchViewModel.refreshShopState()
        }
    }
}
