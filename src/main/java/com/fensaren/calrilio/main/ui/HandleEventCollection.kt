/*
 * Collects a string flow into a HandleEventCollector built from the scope and
 * activity, suspending until the flow ends or is cancelled.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class HandleEventCollection(
    private val flow: Flow<String>,
    private val activity: MainActivity,
) {
    public suspend fun collect(scope: CoroutineScope) {
        flow.collect(HandleEventCollector(scope, activity))
    }
}
