/*
 * Handles each emitted string exactly as CalriLioRefreshCollector does. It refreshes orders and
 * the processing-order count, then plays the media player unless sound is off.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CalriLioUpdateCollector(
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
