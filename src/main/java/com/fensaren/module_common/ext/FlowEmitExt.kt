/*
 * Emits a value into a coroutine flow and may write a debug log line first. Whether to log comes
 * from the global debug flag. The line names the event and the calling site. The value is then
 * forwarded to the flow.
 */
package com.fensaren.module_common.ext

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.flow.MutableSharedFlow
import reporting.ErrorReporter

suspend fun <T> MutableSharedFlow<T>.emitLogged(value: T) {
    if (DebugFlags.isEnabled()) {
        // EventModel values are logged by their event name and anything else by toString, so a
        // null value prints as "null" and a null event name prints as an empty string.
        val event = if (value is EventModel) value.event else value.toString()
        // The line is written before the emit, so it appears even if the emit then suspends or
        // throws.
        ErrorReporter.log("DEBUG.emit", "--> emit ${event ?: ""} in ${ErrorReporter.stackTrace(2)}", null, true, false)
    }
    emit(value)
}

/** Emits [value] into the flow as emitLogged does, under the name the event holders use. */
suspend fun <T> MutableSharedFlow<T>.emitEvent(value: T) = emitLogged(value)
