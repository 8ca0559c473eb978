/*
 * Routes platform events by name either to flag changes on the fragment's view models
 * (isSearching, handoverState, showAccountList) or to DeliveryNavigator screens. A null event
 * model, a null event name or any name not listed here is dropped without effect. Supporting a new
 * event name therefore needs its own branch in this when block.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_common.model.EventModel
import delivery.DeliveryNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class PlatformEventCollector(
    private val scope: CoroutineScope,
    private val fragment: DeliveryOrderListFragment
) : FlowCollector<EventModel?> {
    public override suspend fun emit(value: EventModel?) {
        value?.let { event ->
            event.event?.let {
                when (it) {
                    "event_show_login_tips" -> {
                        fragment.orderListViewModel.isSearching = true
                    }
                    "event_to_login" -> {
                        DeliveryNavigator.navigateToLoginWithPlatform((event.data.toString()))
                    }
                    "event_show_platform_list_dialog" -> {
                        DeliveryNavigator.navigateToRegister()
                    }
                    "event_delete_account_login_tips_show" -> {
                        // Searching is turned on exactly when the login check fails, and turned
                        // off when it passes.
                        fragment.orderListViewModel.isSearching =
                            !fragment.orderListViewModel.checkPlatformLoginStatus()
                    }
                    "event_merchant_id_not_equal_show" -> {
                        fragment.orderListViewModel.handoverState.value = true
                    }
                    "event_open_account_list_dialog" -> {
                        fragment.deliveryAccountViewModel.showAccountList.value = true
                    }
                    "event_platform_status_error" -> {
                        // Navigation happens only when data is present; a status error without
                        // data does nothing.
                        event.data?.let { data ->
                            DeliveryNavigator.navigateToPlatformServiceStatus(data.toString())
                        }

                    }
                }
            }
        }
    }
}
