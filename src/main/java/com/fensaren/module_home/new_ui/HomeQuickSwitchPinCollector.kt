/*
 * Handles quick-switch PIN login events from a flow that HomeQuickSwitchPinLaunch collects. Each
 * value is optionally traced, then cast to EventModel and matched on its event text. A match
 * either refreshes the home and shift view models or shows the quick-switch PIN entry through the
 * login view model. Exceptions thrown while handling are caught and reported, so collection
 * continues with the next value.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class HomeQuickSwitchPinCollector(
    val scope: CoroutineScope,
    val fragment: HomeFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled())
            ErrorReporter.report(
                "DEBUG.collected",
                "<-- collected ${if (value is EventModel) value.event ?: "" else value.toString()} in ${
                    ErrorReporter.stackTrace()
                }",
                isDebug = true
            )
        try {
            value as EventModel
            // Events other than the two matched below, for example "login", are ignored with no
            // log entry.
            if (value.event == "quickly_switch_pin_login_event_success") {
                fragment.homeViewModelOf().refreshHome()
                fragment.shiftViewModelOf().refreshShift()
            } else if (value.event == "quickly_switch_pin_login_event_show") {
                fragment.loginViewModelOf().setQuickSwitchPinVisible(true)
            }

        } catch (e: Exception) {
            // The entry is tagged "Cancellation" only for a CancellationException whose cause is
            // null or another cancellation; anything else, such as a failed cast, is tagged
            // "Exception".
            ErrorReporter.report(
                if ((e is CancellationException) && (e.cause == null || e.cause is CancellationException))
                    "Cancellation" else "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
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
