/*
 * Handles string commands from a printer event flow for the main activity. One command stores the
 * current web page value in ConfigStore, calls ActivityUtils.finishActivity with the activity and false, and refreshes
 * the workbench view model. The other command loads the printer list from the main view model and
 * hands it to the shared PrinterSyncRunner. Every item is logged first in debug mode.
 * Handling runs in a try block, so a failure is reported and collection continues with the next
 * item.
 */
package com.fensaren.calrilio.main.ui

import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.module_common.model.EventModel
import app.print.report.PrinterSyncRunner
import config.ConfigStore
import debug.DebugFlags
import env.AppEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

internal class PrinterEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected ${if (value is EventModel) (value.event ?: "") else value.toString()} in ${ErrorReporter.stackTrace()}",
                isDebug = true,
            )
        }
        try {
            // This is a nullable String cast, so null matches no branch and is ignored. A
            // non-String item throws ClassCastException, which the catch reports. Unknown strings
            // also do nothing.
            when (value as String?) {
                "receipt_printer" -> {
                    // These three steps run in order. If one throws, the later ones are skipped
                    // and only the exception is reported.
                    ConfigStore.put("web_page", AppEnvironment.webPage())
                    ActivityUtils.finishActivity(activity, false)
                    activity.v2WorkBenchViewModel.refresh()
                }

                "event_printer_reconnect" -> {
                    // The list loaded in this call replaces whatever printers the shared instance
                    // held, and this happens on each reconnect event.
                    val rawPrinters = activity.mainViewModel.loadPrinters()
                    PrinterSyncRunner.syncPrinters(rawPrinters)
                }
            }
        } catch (e: Exception) {
            // This counts as a cancellation only if it is a CancellationException whose cause is
            // missing or is itself a cancellation. Any other failure is labelled "Exception".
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
