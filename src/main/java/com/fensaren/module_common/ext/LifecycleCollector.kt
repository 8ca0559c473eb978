/*
 * Passes each emitted flow value to a caller block run with a fixed scope. Any Exception the block
 * throws is logged through ErrorReporter, so emit returns normally and collection continues. With
 * DebugFlags on, each value is logged before the block runs.
 */
package com.fensaren.module_common.ext

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class LifecycleCollector(
    private val block: suspend CoroutineScope.(Any?) -> Unit,
    private val scope: CoroutineScope
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            // EventModel values log their event text, or "" when it is null. Other values, null
            // included, are interpolated, so a null value logs as "null".
            val event = if (value is EventModel) value.event ?: "" else "$value"
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected $event in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            block(scope, value)
        } catch (e: Exception) {
            reportFailure(e, value)
        }
    }

    private fun reportFailure(e: Exception, value: Any?) {
        // A CancellationException whose cause is not a cancellation, such as an IOException, is
        // reported as "Exception" rather than "Cancellation".
        val isCancellation = (e is CancellationException) && ((e.cause == null) || (e.cause is CancellationException))
        ErrorReporter.log(
            if (isCancellation) "Cancellation" else "Exception",
            mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to "${e.message ?: "null"}",
                "data1" to "${value?.let { it::class.java.simpleName } ?: "null"}",
                "data2" to if (value is EventModel) value.event else value.toString(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            isDebug = false,
            upload = true
        )
    }
}
