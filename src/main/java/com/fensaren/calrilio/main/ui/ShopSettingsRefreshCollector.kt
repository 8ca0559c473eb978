/*
 * Refreshes shop settings each time the flow emits a String or null, logging the value first when
 * debug flags are on. A value of any other type, or an exception from the refresh, is caught and
 * reported with the value's class and event, so collection keeps going.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import reporting.ErrorReporter
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

internal class ShopSettingsRefreshCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val tag = if (value is EventModel) value.event ?: "" else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected $tag in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            // The cast's result is discarded: it only rejects non-null values that are not a
            // String, which skips the refresh.
            value as String?
            activity.mainViewModel.refreshShopSettings(false)
        } catch (ex: Exception) {
            // Only a CancellationException without a cause, or with a CancellationException cause,
            // is logged as a cancellation; every other exception is logged as an Exception.
            val isCancellation = ex is CancellationException &&
                (ex.cause == null || ex.cause is CancellationException)
            val message = ex.message
            ErrorReporter.log(
                if (isCancellation) "Cancellation" else "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to ex.javaClass.simpleName,
                    "msg" to (message ?: "null"),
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
