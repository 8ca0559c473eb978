/*
 * Collects every value of the flow through a CollectEventCollector built from this scope and
 * activity, suspending while collection runs.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectEvents(flow: Flow<Any?>, activity: MainActivity) = flow.collect(CollectEventCollector(this, activity))
