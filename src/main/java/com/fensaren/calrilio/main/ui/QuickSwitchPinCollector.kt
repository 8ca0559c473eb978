/*
 * Suspends while collecting the flow, passing each value to one QuickSwitchPinEventCollector bound
 * to activity.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun com.fensaren.calrilio.main.ui.MainActivity.collectQuickSwitchPinEvents(scope: CoroutineScope,flow: Flow<Any?>,activity: MainActivity)=
     flow.collect(QuickSwitchPinEventCollector(scope,activity))
