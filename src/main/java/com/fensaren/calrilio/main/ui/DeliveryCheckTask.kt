/*
 * Collects every value of the flow through a DeliveryCheckCollector built from this scope and
 * activity.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectDeliveryChecks(flow: Flow<Any?>, activity: MainActivity) = flow.collect(DeliveryCheckCollector(this, activity))
