/*
 * Delivers each emitted flow value to a caller block with a fixed scope, as LifecycleCollector
 * does but without its debug log. It catches any Exception from the block and reports it, so later
 * values still arrive.
 */
package com.fensaren.module_common.ext

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class ScopeCollector(
    private val block: suspend CoroutineScope.(Any?) -> Unit,
    private val scope: CoroutineScope
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        try {
            block(scope, value)
        } catch (e: Exception) {
            reportFailure(e, value)
        }
    }

    private fun reportFailure(e: Exception, value: Any?) {
        // A null cause or a CancellationException cause gives "Cancellation"; any other cause, or
        // any other exception type, gives "Exception".
        val isCancellation = (e is CancellationException) && ((e.cause == null) || (e.cause is CancellationException))
        // data2 holds the EventModel event, which may be null, or toString of any other value,
        // which is "null" for a null value.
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
