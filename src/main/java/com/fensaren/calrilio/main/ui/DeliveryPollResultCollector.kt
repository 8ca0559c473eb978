/*
 * Reacts to each delivery token by starting or stopping the polling service for that token's
 * platform, and records the outcome in DeliveryTokenUtil.initialized.
 */
package com.fensaren.calrilio.main.ui

import delivery.token.DeliveryTokenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import delivery.token2.DeliveryToken

class DeliveryPollResultCollector(
    val scope: CoroutineScope,
    val activity: MainActivity
) : FlowCollector<DeliveryToken> {
    override suspend fun emit(value: DeliveryToken) {
        // Status is matched as exact strings, so any other value, including a different case,
        // leaves both the service and the flag untouched.
        when (value.tokenStatus) {
            "valid" -> {
                activity.mainViewModel.startPollingService(activity, value.platform)
                DeliveryTokenUtil.initialized = true
            }

            "invalid" -> {
                activity.mainViewModel.stopPollingService(activity, value.platform)
                DeliveryTokenUtil.initialized = false
            }
        }
    }
}
