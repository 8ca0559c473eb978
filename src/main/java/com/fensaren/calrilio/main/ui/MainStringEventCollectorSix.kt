/*
 * Calls setGrabRejectPending with isReject false on the activity's main view model for each
 * emitted string, ignoring its content.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

class MainStringEventCollectorSix(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        activity.mainViewModel.setGrabRejectPending(isReject = false)
    }
}
