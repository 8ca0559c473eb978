/*
 * Collects a string flow into a DishListUpdateCollector built from the scope and
 * activity, suspending until the flow ends or is cancelled.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class DishListUpdateCollection(
    private val flow: Flow<String>,
    private val activity: MainActivity,
) {
    public suspend fun collect(scope: CoroutineScope) {
        flow.collect(DishListUpdateCollector(scope, activity))
    }
}
