/*
 * Collects the flow until it completes, routing each value through one CloudPrinterRefreshCollector instance.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectCloudPrinterRefreshes(flow: Flow<Any?>, activity: MainActivity) {
    flow.collect(CloudPrinterRefreshCollector(this, activity))
}
