/*
 * Collects every value of the flow through a DeliveryValidationCollector built from this scope and
 * activity.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectDeliveryValidation(flow: Flow<Any?>, activity: MainActivity) = flow.collect(DeliveryValidationCollector(this, activity))
