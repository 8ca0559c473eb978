/*
 * Routes events from the app-wide event flow to the home fragment's view models, turning each
 * known event name into reloads or state updates. Events without a name, and names not listed
 * here, are ignored without error.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class MainEventCollector(private val fragment: HomeFragment) : FlowCollector<EventModel> {
    override suspend fun emit(value: EventModel) {
        handleEvent(value)
    }

    suspend fun handleEvent(model: EventModel) {
        // A null event name ends handling at once, so no branch below runs for it.
        val event = model.event ?: return
        when (event) {
            "main_event_resume_data" -> {
                fragment.homeViewModel.reloadData()
                fragment.homeViewModel.handleEvent("main_event_resume_data")
            }
            "main_event_change_home_current_page" -> {
                val data = model.data
                if (data is String) {
                    // The page is set only when the payload is a String; any other payload,
                    // including null, leaves the current page unchanged.
                    fragment.homeViewModel.currentPage().value = data
                }
            }
            "main_event_shop_setting_updated",
            "main_event_shift_setting_updated",
            "main_event_e_invoice_setting_updated",
            "main_event_payment_setting_updated",
            "main_event_operate_setting_updated",
            "main_event_reload_config" -> {
                fragment.homeViewModel.reloadSettings()
                fragment.shiftViewModel.refreshSettings()
                fragment.deliveryAccountViewModel.refresh()
                fragment.deliveryOrderListViewModel.loadOrders(false, true)
            }
            "main_event_auto_batch_settlement_error" -> {
                fragment.shiftViewModel.autoBatchSettlementError().value = true
            }
        }
    }
}
