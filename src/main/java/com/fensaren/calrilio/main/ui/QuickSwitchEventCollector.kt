/*
 * Handles items from an event flow for the main activity: a quick PIN switch asks the activity's
 * main view model to reload the user session with a true flag, and the PIN login being shown (the
 * navigation's lock entry) locks the screen.
 * Each item is first logged when debug mode is on. Handling runs inside a try block, so a bad item
 * or a failing reload is reported rather than ending the collection.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import lock.ScreenLock
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

internal class QuickSwitchEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The debug line shows the event name for an EventModel, with a null name shown as empty,
        // and otherwise the item's toString.
        if (DebugFlags.isEnabled()) {
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected ${if (value is EventModel) (value.event ?: "") else value.toString()} in ${ErrorReporter.stackTrace()}",
                isDebug = true,
            )
        }
        try {
            // A non-EventModel item throws ClassCastException here, and a null item throws
            // NullPointerException; the catch below reports both.
            val event = value as EventModel
            // Any other event name, including null, is ignored.
            when (event.event) {
                "quickly_switch_pin_login_event_success" -> {
                    activity.mainViewModel.loadUserSession(true)
                }
                // The navigation's lock entry: the PIN lock screen covers the app (it is drawn
                // on ScreenLock.locked) until a staff member unlocks it.
                "quickly_switch_pin_login_event_show" -> {
                    ScreenLock.lock()
                }
            }
        } catch (e: Exception) {
            // This counts as a cancellation only if it is a CancellationException whose cause is
            // absent or is itself a cancellation; for example, a CancellationException wrapping an
            // IOException is logged as "Exception".
            val isCancellation = e is CancellationException && (e.cause == null || e.cause is CancellationException)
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
