/*
 * Collects the given flow until it completes or the calling coroutine is cancelled, handing each
 * value to DishRefreshCollector.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class DishRefreshCollection(
    private val scope: CoroutineScope,
    private val flow: Flow<Any?>,
    private val activity: MainActivity,
) {
    suspend fun run() {
        flow.collect(DishRefreshCollector(scope, activity))
    }
}
