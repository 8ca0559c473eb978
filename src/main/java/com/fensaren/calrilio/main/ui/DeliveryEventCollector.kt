/*
 * Turns delivery tab events into start and stop calls for the platform pollers. Opening the tab
 * enables each platform whose setting is on and then refreshes orders. Closing it disables all
 * three platforms without consulting the settings. Any exception, including a failed cast, is
 * caught and reported, so it does not leave emit.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import settings.DeliveryPlatformSettings

class DeliveryEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // With debug flags on, this logs the event name, or the value as text, with the current
        // stack trace before anything can fail.
        if (DebugFlags.isEnabled()) {
            ErrorReporter.log("DEBUG.collected", "<-- collected ${if (value is EventModel) value.event.orEmpty() else value.toString()} in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // A value that is not an EventModel throws here, and a null value fails the cast as
            // well. Both end in the catch and are reported as Exception.
            val event = (value as EventModel).event
            if (event == "event_delivery_open_tab") {
                if (DeliveryPlatformSettings.isVeltaLiaEnabled()) {
                    activity.veltaLiaPollViewModel.enable()
                }
                if (DeliveryPlatformSettings.isShopeeEnabled()) {
                    activity.shopeePollViewModel.enable()
                }
                if (DeliveryPlatformSettings.isDralaRelEnabled()) {
                    activity.mainViewModel.startPlatform(activity, Platform.dralarel)
                }
                activity.mainViewModel.refreshOrders()
            } else if (event == "event_delivery_close_tab") {
                activity.veltaLiaPollViewModel.disable()
                activity.shopeePollViewModel.disable()
                activity.mainViewModel.stopPlatform(activity, Platform.dralarel)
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
