package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

/**
 * Hands every value of flow to a BlockOrderActionPendingClearCollector bound to this scope and activity.
 */
suspend fun CoroutineScope.collectBlockOrderActionPendingClears(
    flow: Flow<String>,
    activity: MainActivity
) {
    flow.collect(BlockOrderActionPendingClearCollector(this, activity))
}
