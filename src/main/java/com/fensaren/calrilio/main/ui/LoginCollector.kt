/*
 * Collects the flow until it completes, handing every emitted value to one LoginEventCollector.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun com.fensaren.calrilio.main.ui.MainActivity.collectLoginEvents(
    scope: CoroutineScope,
    flow: Flow<Any?>
) = flow.collect(LoginEventCollector(scope))
