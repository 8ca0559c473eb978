/*
 * Receives each value of a string flow, optionally traces it to the debug log, and asks the main
 * view model to refresh the dish list when the value is the auto-update signal. Exceptions thrown
 * while handling a value are caught in emit and reported through ErrorReporter rather than
 * rethrown, so emit returns normally.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class DishListUpdateCollector(
    val scope: CoroutineScope,
    val activity: MainActivity,
) : FlowCollector<Any?> {
    public override suspend fun emit(value: Any?) {
        // Traced only when debug flags are on; a value that is not an EventModel is shown by
        // toString.
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event.orEmpty() else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected $event in ${ErrorReporter.stackTrace()}",
                isDebug = true,
            )
        }
        try {
            // Null passes this cast and simply compares unequal, so nothing happens; a value of
            // another type throws and is logged below. Only an exact match of
            // "dish_list_auto_update" triggers the refresh.
            if ((value as String?) == "dish_list_auto_update") {
                activity.mainViewModel.refreshDishes(false)
            }
        } catch (e: Exception) {
            // Cancellations with no cause, or with a cancellation as cause, are logged under
            // "Cancellation"; every other exception goes under "Exception" with the same fields.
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
