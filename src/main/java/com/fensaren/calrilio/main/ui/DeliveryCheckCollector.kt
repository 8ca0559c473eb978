/*
 * Applies VeltaLia validation results that arrive as plain strings. On "valid" it asks
 * DeliveryVerifier for a verification, and only when the answer is not blank does it mark VeltaLia
 * validated and enable its poller. On "invalid" it disables the poller first and then clears the
 * flag. Null and other strings are ignored, and every caught exception is reported.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import settings.DeliveryPlatformSettings
import verification.DeliveryVerifier

class DeliveryCheckCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            ErrorReporter.log("DEBUG.collected", "<-- collected ${if (value is EventModel) value.event.orEmpty() else value.toString()} in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // Null passes this nullable cast and matches neither branch, while any non-String
            // value throws and is reported.
            val message = value as String?
            if (message == "valid") {
                // A blank verification result leaves both the validated flag and the poller
                // unchanged.
                if (!DeliveryVerifier.requestVerification().isBlank()) {
                    DeliveryPlatformSettings.setVeltaLiaValidated(true)
                    activity.veltaLiaPollViewModel.enable()
                }
            } else if (message == "invalid") {
                activity.veltaLiaPollViewModel.disable()
                DeliveryPlatformSettings.setVeltaLiaValidated(false)
            }
        } catch (e: Exception) {
            // A cancellation is only reported as such when it was not caused by another failure
            val recognizedEx = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) {
                e
            } else {
                null
            }
            if (recognizedEx != null) {
                ErrorReporter.log("Cancellation", mapOf("func" to "collectWithLifecycle", "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"), "data1" to (value?.javaClass?.simpleName ?: "null"), "data2" to (if (value is EventModel) value.event else value.toString()), "stackTrace" to ErrorReporter.stackTrace()), isDebug = false, upload = true)
            } else {
                ErrorReporter.log("Exception", mapOf("func" to "collectWithLifecycle", "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"), "data1" to (value?.javaClass?.simpleName ?: "null"), "data2" to (if (value is EventModel) value.event else value.toString()), "stackTrace" to ErrorReporter.stackTrace()), isDebug = false, upload = true)
            }
        }
    }
}
