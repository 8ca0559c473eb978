package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Collects every flow value through a SummaryHideCollector bound to activity and this
 * scope.
 */
suspend fun CoroutineScope.collectSummaryHides(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(SummaryHideCollector(activity, this))
}
