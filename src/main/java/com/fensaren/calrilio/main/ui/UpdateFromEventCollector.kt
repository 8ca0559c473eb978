/*
 * Runs updateFromEvent with false on the activity's main view model once for every emitted value.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class UpdateFromEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The result is unused, and a value that is neither a String nor null throws.
        value as String?
        activity.mainViewModel.updateFromEvent(false)
    }
}
