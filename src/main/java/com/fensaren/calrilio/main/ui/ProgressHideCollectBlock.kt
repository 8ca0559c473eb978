/*
 * Collects every flow value through a ProgressHideCollector bound to activity and this
 * scope.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectProgressHides(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(ProgressHideCollector(activity, this))
}
