package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

/**
 * Hands every value of flow to a GrabActionPendingClearCollector bound to this scope and activity.
 */
suspend fun CoroutineScope.collectGrabActionPendingClears(
    flow: Flow<String>,
    activity: MainActivity
) {
    flow.collect(GrabActionPendingClearCollector(this, activity))
}
