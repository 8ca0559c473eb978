/*
 * Collects the flow until it completes, passing every value to a new EventCollector2.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectEvent2(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(EventCollector2(this, activity))
}
