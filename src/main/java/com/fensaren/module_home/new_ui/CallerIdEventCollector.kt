/*
 * Reacts to caller-ID events in a flow of arbitrary values by asking the home view model to read
 * the caller-ID setting again, and skips all other events. When debug flags are enabled, each value is logged before
 * handling, and any exception is reported remotely instead of propagating.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class CallerIdEventCollector(
    private val scope: CoroutineScope,
    private val fragment: NewHomeFragment
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // The log label is the event name, an empty string for a nameless EventModel, or toString
        // for any other value.
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected ${event} in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            // Non-EventModel values throw here and end up in the catch below, so they never reach
            // the caller-ID check.
            val model = value as EventModel
            if (model.event == "main_event_caller_id") {
                fragment.newHomeViewModel.updateCallerIdSetting()
            }
        } catch (e: Exception) {
            val errorID = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) "Cancellation" else "Exception"
            ErrorReporter.log(
                errorID,
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value::class.java.simpleName),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                isDebug = false, upload = true
            )
        }
    }
}
