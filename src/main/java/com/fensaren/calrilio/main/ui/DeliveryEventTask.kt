/*
 * Collects every value of the flow through a DeliveryEventCollector built from this scope and
 * activity.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectDeliveryEvents(flow: Flow<Any?>, activity: MainActivity) = flow.collect(DeliveryEventCollector(this, activity))
