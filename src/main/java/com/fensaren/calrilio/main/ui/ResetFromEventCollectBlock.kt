/*
 * Suspends while collecting the flow, sending each value to one ResetFromEventCollector bound to
 * activity.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun com.fensaren.calrilio.main.ui.MainActivity.collectResetFromEvents(
    scope: CoroutineScope,
    flow: Flow<Any?>,
    activity: MainActivity
) = flow.collect(ResetFromEventCollector(scope, activity))
