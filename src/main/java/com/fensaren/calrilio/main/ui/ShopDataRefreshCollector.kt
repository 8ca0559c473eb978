/*
 * Handles each flow value by asking the activity's main view model to refresh shop data, passing
 * false, after logging the value when debug flags are on. Only null or a String gets past the
 * cast, and any other value skips the refresh. Failures from the cast or the refresh are reported
 * through ErrorReporter rather than rethrown, so collection goes on.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class ShopDataRefreshCollector(
    private val scope: CoroutineScope,
    private val activity: com.fensaren.calrilio.main.ui.MainActivity
): FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val eventString = if (value is EventModel) {
                value.event ?: ""
            } else {
                value.toString()
            }
            ErrorReporter.report(
                "DEBUG.collected",
                "<-- collected $eventString in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            // For example, emitting the Int 42 throws ClassCastException here, so the report
            // carries data1 "Integer" and data2 "42".
            value as String?
            activity.mainViewModel.refreshShopData(false)
        } catch (e: Exception) {
            // A failure is tagged as Cancellation only when it is a CancellationException whose
            // cause is absent or is itself a cancellation.
            val isCancel = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            ErrorReporter.report(
                if (isCancel) "Cancellation" else "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                isDebug = false,
                upload = true
            )
        }
    }
}
