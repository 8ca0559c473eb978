/*
 * Applies Shopee validation results that arrive as plain strings. "valid" enables the Shopee
 * poller and then stores the validated flag, and "invalid" disables the poller and clears the
 * flag. No verification call gates the valid case. Null and other strings do nothing, and every
 * exception is caught and reported under either Cancellation or Exception.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import settings.DeliveryPlatformSettings

class DeliveryValidationCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            ErrorReporter.log("DEBUG.collected", "<-- collected ${if (value is EventModel) value.event.orEmpty() else value.toString()} in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // This is a nullable cast, so null gets through and is ignored, while any other
            // non-String value throws ClassCastException.
            val message = value as String?
            if (message == "valid") {
                activity.shopeePollViewModel.enable()
                DeliveryPlatformSettings.setShopeeValidated(true)
            } else if (message == "invalid") {
                activity.shopeePollViewModel.disable()
                DeliveryPlatformSettings.setShopeeValidated(false)
            }
        } catch (e: Exception) {
            // A cancellation is only reported as such when it was not caused by another failure
            val recognizedEx = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) {
                e
            } else {
                null
            }
            if (recognizedEx != null) {
                // The two reports differ only in their first argument.
                ErrorReporter.log("Cancellation", mapOf("func" to "collectWithLifecycle", "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"), "data1" to (value?.javaClass?.simpleName ?: "null"), "data2" to (if (value is EventModel) value.event else value.toString()), "stackTrace" to ErrorReporter.stackTrace()), isDebug = false, upload = true)
            } else {
                ErrorReporter.log("Exception", mapOf("func" to "collectWithLifecycle", "exception" to e.javaClass.simpleName, "msg" to (e.message ?: "null"), "data1" to (value?.javaClass?.simpleName ?: "null"), "data2" to (if (value is EventModel) value.event else value.toString()), "stackTrace" to ErrorReporter.stackTrace()), isDebug = false, upload = true)
            }
        }
    }
}
