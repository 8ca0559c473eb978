/*
 * Handles items from an app state flow for the main activity. Each time the Foreground state
 * arrives, it asks the main view model to sync printers. Every item is logged first when debug
 * mode is on, and then handled inside a try block. An item that is not an AppState, or a failure
 * during syncing, is reported to ErrorReporter instead of stopping the collection.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.AppState
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

internal class AppStateCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected ${if (value is EventModel) (value.event ?: "") else value.toString()} in ${ErrorReporter.stackTrace()}",
                isDebug = true,
            )
        }
        try {
            // This is a nullable cast, so a null item passes through and is skipped by let. Any
            // other non-AppState item throws ClassCastException, which the catch reports.
            val state = value as AppState?
            state?.let {
                when (state) {
                    // Only Foreground triggers work, and it does so on every Foreground item,
                    // including repeats. All other states do nothing.
                    AppState.Foreground -> {
                        activity.mainViewModel.syncPrinters()
                    }

                    else -> {}
                }
            }
        } catch (e: Exception) {
            // This counts as a cancellation only if it is a CancellationException with no cause or
            // a cancellation cause. Otherwise it is labelled "Exception".
            val isCancellation = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            // For an AppState item, data2 holds its toString, because the EventModel branch never
            // applies.
            ErrorReporter.log(
                if (isCancellation) "Cancellation" else "Exception",
                mapOf<String, String?>(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                isDebug = false,
                upload = true,
            )
        }
    }
}
