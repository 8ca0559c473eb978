/*
 * Any emitted string, empty or not, clears grab action pending state by calling
 * setGrabActionPending with isReject = false.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.CoroutineScope

class GrabActionPendingClearCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        activity.mainViewModel.setGrabActionPending(isReject = false)
    }
}
