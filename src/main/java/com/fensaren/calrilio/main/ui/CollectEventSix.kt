/*
 * Collects flow in this scope with a MainStringEventCollectorSix, suspending the caller until the
 * flow completes.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectEventSix(
    flow: Flow<String>,
    activity: MainActivity
) {
    flow.collect(MainStringEventCollectorSix(this, activity))
}
