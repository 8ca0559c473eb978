/*
 * Logs the customer out in the main view model's state when the unlogin event arrives, clearing
 * the logged-in flag and the customer info. Other events are ignored.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class UnloginCustomerEventCollector(val scope: CoroutineScope, val activity: MainActivity) :
    FlowCollector<EventModel> {
    override suspend fun emit(model: EventModel) {
        when (model.event) {
            "crm_event_unlogin_customer" -> {
                activity.mainViewModel.customerState.isLoggedIn = false
                activity.mainViewModel.customerState.customerInfo.value = null
            }
        }
    }
}
