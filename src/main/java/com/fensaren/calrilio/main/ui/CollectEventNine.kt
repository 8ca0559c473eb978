package com.fensaren.calrilio.main.ui

import bo.Flow
import xn.CoroutineScope

/**
 * Hands every value of flow to a MainStringEventCollectorNine bound to this scope and activity.
 */
suspend fun CoroutineScope.collectEventNine(
    flow: Flow<String>,
    activity: MainActivity
) {
    flow.collect(MainStringEventCollectorNine(this, activity))
}
