/*
 * Drives the secondary screen's step in the main view model from checkout events, setting it to 0,
 * 1 or 3. Refresh events copy the incoming checkout state into the view model's
 * orderCheckoutState. Bill success events call copyFrom on their payload with menuState and move
 * to step 3. While at step 3, enter-order events are ignored until a close or refresh event
 * changes the step.
 */
package com.fensaren.calrilio.main.ui

import app.checkout.ui3.Screen2BillSuccessState
import com.fensaren.module_common.model.EventModel
import checkout.state.OrderCheckoutState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class Screen2EventCollector(val scope: CoroutineScope, val activity: MainActivity) :
    FlowCollector<EventModel> {
    override suspend fun emit(model: EventModel) {
        if (model.event == "main_event_refresh_screen2") {
            if (model.data is OrderCheckoutState) {
                val s = model.data as OrderCheckoutState
                s.copyTo(activity.mainViewModel.orderCheckoutState)
                // Step 0 only for a paid order with an empty cart. A paid order with 2 items, or
                // an unpaid one with 0, gives step 1.
                if (s.isPaid() && s.getCartItems().isEmpty()) {
                    activity.mainViewModel.screen2Step.value = 0
                } else {
                    activity.mainViewModel.screen2Step.value = 1
                }
            }
        } else if (model.event == "main_event_enter_order") {
            if (activity.mainViewModel.screen2Step.value != 3) {
                // This cast has no check, so a non-Boolean payload throws.
                val enter = model.data as Boolean
                if (!enter) {
                    activity.mainViewModel.screen2Step.value = 0
                } else {
                    // Entering with an empty cart leaves the step unchanged.
                    if (activity.mainViewModel.orderCheckoutState.getCartItems().size > 0) {
                        activity.mainViewModel.screen2Step.value = 1
                    }
                }
            }
        } else if (model.event == "main_event_bill_success") {
            if (model.data is Screen2BillSuccessState) {
                val s = model.data as Screen2BillSuccessState
                s.copyFrom(activity.mainViewModel.menuState)
                // The page size is set to 10 after copyFrom runs, so it overrides any value that
                // call left in menuState.
                activity.mainViewModel.menuState.pageSize.value = 10
                activity.mainViewModel.screen2Step.value = 3
            }
        } else if (model.event == "main_event_close_bill_success") {
            activity.mainViewModel.screen2Step.value = 0
        }
    }
}
