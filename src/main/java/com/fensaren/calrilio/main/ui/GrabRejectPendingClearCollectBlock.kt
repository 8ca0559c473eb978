package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

/**
 * Hands every value of flow to a GrabRejectPendingClearCollector bound to this scope and activity.
 */
suspend fun CoroutineScope.collectGrabRejectPendingClears(
    flow: Flow<String>,
    activity: MainActivity
) {
    flow.collect(GrabRejectPendingClearCollector(this, activity))
}
