/*
 * Receives each value of an event flow, optionally traces it to the debug log, and opens the login
 * screen when a login event carries list data. Any exception raised while handling a value is
 * caught inside emit and reported through ErrorReporter, either as a cancellation or as a general
 * exception, and is not rethrown.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import delivery.DeliveryNavigator
import reporting.ErrorReporter
import java.util.ArrayList
import java.util.concurrent.CancellationException

class ToLoginEventCollector(val scope: CoroutineScope) :
    FlowCollector<Any?> {
    public override suspend fun emit(value: Any?) {
        // The trace is written only when debug flags are on; an EventModel is shown by its event
        // name, or empty if that is null, and any other value by toString, which gives "null" for
        // null.
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event.orEmpty() else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected $event in ${ErrorReporter.stackTrace()}",
                isDebug = true,
            )
        }
        try {
            // A non-null value that is not an EventModel fails this cast and lands in the catch
            // below. Only the exact event name "event_to_login" with an ArrayList as data reaches
            // DeliveryNavigator.navigateToLogin; any other data type is ignored without a log.
            val model = value as EventModel?
            if (model != null && model.event == "event_to_login") {
                @Suppress("UNCHECKED_CAST") val platforms = model.data as? ArrayList<SupportPlatform>
                if (platforms != null) DeliveryNavigator.navigateToLogin(platforms)
            }
        } catch (e: Exception) {
            // A CancellationException with no cause, or whose cause is itself a cancellation, is
            // logged under "Cancellation"; one wrapping some other error, and every other
            // exception, go to the "Exception" branch with the same fields.
            if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) {
                ErrorReporter.log(
                    "Cancellation",
                    mapOf(
                        "func" to "collectWithLifecycle",
                        "exception" to e.javaClass.getSimpleName(),
                        "msg" to (e.message ?: "null"),
                        "data1" to (value?.javaClass?.getSimpleName() ?: "null"),
                        "data2" to if (value is EventModel) value.event else value.toString(),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    isDebug = false,
                    upload = true,
                )
            } else {
                ErrorReporter.log(
                    "Exception",
                    mapOf(
                        "func" to "collectWithLifecycle",
                        "exception" to e.javaClass.getSimpleName(),
                        "msg" to (e.message ?: "null"),
                        "data1" to (value?.javaClass?.getSimpleName() ?: "null"),
                        "data2" to if (value is EventModel) value.event else value.toString(),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    isDebug = false,
                    upload = true,
                )
            }
        }
    }
}
