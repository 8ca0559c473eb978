/*
 * Reacts to every flow value by calling refreshCloudPrinters(false) on the activity's main view
 * model, after a debug log when the flags allow it. The value is only cast to String?, so null or
 * any String triggers the refresh, while other types fail the cast and never reach it. Any
 * exception is caught and uploaded through ErrorReporter instead of being thrown to the flow.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class CloudPrinterRefreshCollector(
    private val scope: CoroutineScope,
    private val activity: com.fensaren.calrilio.main.ui.MainActivity
): FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            // An EventModel logs its event name, or an empty string when that is null; any other
            // value, null included, logs its toString, so null appears as "null".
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
            value as String?
            activity.mainViewModel.refreshCloudPrinters(false)
        } catch (e: Exception) {
            // Cancellation with an unrelated cause is still reported as a plain Exception.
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
