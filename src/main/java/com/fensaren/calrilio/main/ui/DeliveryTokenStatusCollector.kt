/*
 * Turns the poll view model's background polling on for "valid" and off for "invalid", recording
 * the outcome in DeliveryTokenUtil.tokenValid; any other string is ignored.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.FlowCollector
import delivery.token.DeliveryTokenUtil
import kotlinx.coroutines.CoroutineScope

class DeliveryTokenStatusCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        if (value == "valid") {
            activity.shopeePollViewModel.startBackgroundPoll()
            // The flag changes only after startBackgroundPoll has returned.
            DeliveryTokenUtil.tokenValid = true
        } else if (value == "invalid") {
            activity.shopeePollViewModel.cancelAllPollTask()
            DeliveryTokenUtil.tokenValid = false
        }
    }
}
