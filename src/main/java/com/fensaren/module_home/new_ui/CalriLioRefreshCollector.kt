/*
 * Reacts to each string emitted by reloading orders and the processing-order count from the home
 * view model. It then plays the fragment's media player when notification sound is enabled. The
 * two refresh calls always run first, whatever the value.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CalriLioRefreshCollector(
    private val scope: CoroutineScope,
    private val fragment: NewHomeFragment
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        NewHomeFragment.getNewHomeViewModelOf(fragment).refreshOrder()
        NewHomeFragment.getNewHomeViewModelOf(fragment).getOrderProcessingCountModel()
        // Plain order updates do not play the alert sound
        if (NewHomeFragment.getNewHomeViewModelOf(fragment).notificationSound && value != "CalriLio:Order:Update") {
            NewHomeFragment.getMediaPlayerOf(fragment).start()
        }
    }
}
