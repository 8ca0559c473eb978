/*
 * Collects every item of the given flow into an OrderTypeConvertCollector built with this scope and
 * activity, suspending until the flow ends.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectOrderTypeConverts(
    eventFlow: Flow<Any>,
    activity: MainActivity,
) {
    eventFlow.collect(OrderTypeConvertCollector(this, activity))
}
