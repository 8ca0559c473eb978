/*
 * Maps token status strings to background polling: "valid" starts polling only when a token is
 * saved, "invalid" cancels it, and DeliveryTokenUtil.refreshing records which happened.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.FlowCollector
import delivery.token.DeliveryTokenUtil
import veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.CoroutineScope

class DeliveryTokenCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        // Matching is exact and case-sensitive; any other string returns without touching polling
        // or the flag.
        when (value) {
            "valid" -> {
                // Polling only starts once a saved token is present
                val savedToken = VeltaLiaUserUtil.readToken()
                // A whitespace-only token also counts as blank, so polling is skipped and
                // refreshing keeps its previous value.
                if (!savedToken.isBlank()) {
                    DeliveryTokenUtil.refreshing = true
                    activity.veltaLiaBackgroundViewModel.startBackgroundPoll()
                }
            }

            "invalid" -> {
                activity.veltaLiaBackgroundViewModel.cancelAllPollTasks()
                DeliveryTokenUtil.refreshing = false
            }

            else -> return
        }
    }
}
