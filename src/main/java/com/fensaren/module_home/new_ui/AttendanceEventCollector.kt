/*
 * Handles attendance events from a flow of arbitrary values by asking the home view model to load
 * attendance or the attendance list. When debug flags are on, each collected value is logged
 * first. Failures inside handling are caught and reported remotely instead of being thrown out of
 * emit.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class AttendanceEventCollector(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected ${event} in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            // A value that is not an EventModel fails this cast, and the exception is caught below
            // and reported, not rethrown.
            val model = value as EventModel
            when (model.event) {
                "main_event_attendance" -> {
                    fragment.homeViewModel.loadAttendance()
                }
                "main_event_attendance_list" -> {
                    fragment.homeViewModel.loadAttendanceList()
                }
            }
        } catch (e: Exception) {
            // A cancellation whose cause is absent or is itself a cancellation is tagged
            // Cancellation; everything else, including a cancellation that wraps another error, is
            // tagged Exception.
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
