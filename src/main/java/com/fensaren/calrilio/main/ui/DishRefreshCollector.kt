/*
 * Refreshes products each time the flow emits a String or null, logging the value first when debug
 * flags are on. Any other value, or an exception from the refresh, is caught and reported with the
 * value's class and event, so collection continues.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import reporting.ErrorReporter
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

internal class DishRefreshCollector(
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
            // This cast only checks the type: a non-null value that is not a String throws here
            // and skips the refresh.
            value as String?
            activity.mainViewModel.refreshDishes(false)
        } catch (ex: Exception) {
            // Cancellation means a CancellationException with no cause or with a
            // CancellationException cause; any other cause logs it as an Exception.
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
