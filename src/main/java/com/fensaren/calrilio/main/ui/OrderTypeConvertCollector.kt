/*
 * Turns order-type conversion events from the flow into a print request on the activity's main
 * view model, after logging each value when debug flags are on. Every value is expected to be an
 * EventModel; anything else, null included, fails the cast and is reported instead. Only events
 * named order_type_convert whose data is OrderTypeConvertData build the print map, and other
 * events pass through with no action. Errors are reported through ErrorReporter and not rethrown,
 * so collection continues.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.data.ws.model.OrderTypeConvertData
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import ordertype.OrderTypeFormatter
import reporting.ErrorReporter

class OrderTypeConvertCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity
): FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val eventString = if (value is EventModel) {
                value.event ?: ""
            } else {
                value.toString()
            }
            ErrorReporter.report(
                "DEBUG.collected",
                "<-- collected $eventString in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            value as EventModel
            // Each map entry falls back to an empty string when the extra block or its field is
            // null, so missing fields don't stop the map being built. The meal number becomes a
            // single space when the pick-up code is null or empty; otherwise it gets a # prefix,
            // so code A12 gives "#A12".
            if (value.event == "order_type_convert") {
                (value.data as? OrderTypeConvertData)?.also { orderTypeConvertData ->
                    activity.mainViewModel.sendPrintData(mapOf(
                        "meal_number" to if (orderTypeConvertData.extra?.target_pick_up_code.isNullOrEmpty()) " " else "#${orderTypeConvertData.extra?.target_pick_up_code ?: ""}",
                        "new_order_type" to OrderTypeFormatter.format(orderTypeConvertData.extra?.target_type ?: "", orderTypeConvertData.extra?.target_table_num?: "", orderTypeConvertData.extra?.target_bar_tab_name?: ""),
                        "original_order_type" to OrderTypeFormatter.format(orderTypeConvertData.extra?.source_type ?: "", orderTypeConvertData.extra?.source_table_num?: "", orderTypeConvertData.extra?.source_bar_tab_name ?: ""),
                        "operator" to (orderTypeConvertData.extra?.operator ?: ""),
                        "change_time" to (orderTypeConvertData.extra?.operate_at ?: "")
                    ))
                }
            }
        } catch (e: Exception) {
            // Here data2 for an EventModel is its raw event, which may be null, unlike the debug
            // log's empty-string fallback.
            val isCancel = e is CancellationException && (e.cause == null || e.cause is CancellationException)
            ErrorReporter.report(
                if (isCancel) "Cancellation" else "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e.javaClass.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                isDebug = false,
                upload = true
            )
        }
    }
}
