/*
 * Collects the given flow until it completes or the calling coroutine is cancelled, handing each
 * value to MainActivityCollectEvent10Collector.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class MainActivityCollectEvent10(
    private val scope: CoroutineScope,
    private val flow: Flow<Any?>,
    private val activity: MainActivity,
) {
    suspend fun run() {
        flow.collect(MainActivityCollectEvent10Collector(scope, activity))
    }
}
