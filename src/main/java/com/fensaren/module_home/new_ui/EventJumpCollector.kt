/*
 * Routes nullable EventModel emissions to navigation by event name. One name opens the shift page
 * through the home view model, and another goes to the order record via OrderNavigator.
 */
package com.fensaren.module_home.new_ui

import app.order.navigation.OrderNavigator
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class EventJumpCollector(
    private val scope: CoroutineScope,
    private val fragment: NewHomeFragment
) : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        // A null value yields a null event and, like any unlisted name, matches no branch, so
        // nothing happens.
        when (value?.event) {
            "event_jump_shift_page" -> {
                NewHomeFragment.getNewHomeViewModelOf(fragment).openShiftPage(
                    NewHomeFragment.ixriToViewModelOf(fragment),
                    NewHomeFragment.getShiftViewModelOf(fragment)
                )
            }
            "event_jump_in_store_orders" -> {
                // This branch does not touch the fragment or its view models.
                OrderNavigator.navigateToOrderRecord()
            }
        }
    }
}
