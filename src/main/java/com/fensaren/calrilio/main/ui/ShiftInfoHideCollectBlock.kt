package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Collects every flow value through a ShiftInfoHideCollector bound to activity and this
 * scope.
 */
suspend fun CoroutineScope.collectShiftInfoHides(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(ShiftInfoHideCollector(activity, this))
}
