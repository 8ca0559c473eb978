package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Collects every flow value through a WarningErrorHideCollector bound to activity and this
 * scope.
 */
suspend fun CoroutineScope.collectWarningErrorHides(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(WarningErrorHideCollector(activity, this))
}
