/*
 * Calls refreshShopStatus(false) on the activity's main view model for each collected value, with
 * a debug trace first when debug flags are enabled. Values other than null or a String fail the
 * cast and are reported instead of refreshing. Errors from the cast or the refresh go to
 * ErrorReporter for upload and are not rethrown, so the collector keeps receiving values.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class ShopStatusRefreshCollector(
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
            // A null value passes this cast, so both null and any String lead to the refresh.
            value as String?
            activity.mainViewModel.refreshShopStatus(false)
        } catch (e: Exception) {
            // For example, a CancellationException with no cause is reported under "Cancellation",
            // while one caused by an IOException is reported under "Exception".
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
