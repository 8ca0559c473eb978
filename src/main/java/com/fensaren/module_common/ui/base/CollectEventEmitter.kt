/*
 * Receives every value from AppEventHub for one BaseFragment and turns two event strings into
 * fragment actions. A refresh-shop event runs onResume, which refreshes unless isFirstResume is set.
 * A reset event sets isFirstResume, so the next resume is skipped. In debug builds each value is
 * logged first, and an exception thrown while handling is caught and reported.
 */
package com.fensaren.module_common.ui.base

import com.fensaren.module_common.model.EventModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import debug.DebugFlags
import reporting.ErrorReporter

/**
 * Handles app events for a fragment; failures while handling are reported instead of thrown.
 */
internal class CollectEventEmitter(
    private val scope: CoroutineScope,
    private val baseFragment: BaseFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            // Values that aren't EventModel are logged through toString.
            ErrorReporter.log("DEBUG.collected", "<-- collected ${(if (value is EventModel) value.event else value.toString()) ?: ""} in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // The cast throws for any value that isn't an EventModel, null included, and the catch
            // below reports it. After the cast, value is smart-cast for the second check.
            if ((value as EventModel).event == "main_event_refresh_shop") {
                baseFragment.onResume()
            }
            if (value.event == "main_event_reset_first_resume") {
                baseFragment.isFirstResume = true
            }
        } catch (ex: Exception) {
            // A cancellation is labelled "Cancellation" only when it has no cause or its cause is
            // itself a cancellation, so one wrapping an IOException is labelled "Exception".
            val state = if (ex is CancellationException) {
                if (ex.cause == null || ex.cause is CancellationException) {
                    "Cancellation"
                } else {
                    "Exception"
                }
            } else {
                "Exception"
            }
            // The report names the value by its class name and by its event or toString.
            ErrorReporter.log(state, mapOf(
                "func" to "collectWithLifecycle",
                "exception" to ex.javaClass.simpleName,
                "msg" to (ex.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to ErrorReporter.stackTrace()
            ), isDebug = false, upload = true)
        }
    }
}
