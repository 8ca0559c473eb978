/*
 * Handles the events collected for the order start-shift action. An "order_start_shift" event sets
 * the view model's shiftInfoState to true, "event_fail" shows a fail toast or the event's data as
 * text, and "event_success" shows a long success toast. Any other event, or a null value, does
 * nothing. When the debug flag is on, every value is logged first. Exceptions raised while
 * handling a value, including a failed cast, are logged with the value's details and are not
 * rethrown, so the flow keeps being collected.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.R
import app.common.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import debug.DebugFlags
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class OrderStartShiftCollector(
    private val scope: CoroutineScope,
    private val viewModel: OrderOperationViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val event =
                (if (value is EventModel) value.event else value.toString()) ?: ""
            ErrorReporter.log("DEBUG.collected", "<-- collected $event in ${ErrorReporter.stackTrace()}", isDebug = true)
        }
        try {
            // A value that is not an EventModel fails the cast and is reported below
            val event = value as EventModel? ?: return
            when (event.event) {
                "order_start_shift" -> {
                    // This writes only true. Nothing in this collector sets the state back to
                    // false.
                    viewModel.isShiftNotOpen.value = true
                }

                "event_fail" -> {
                    if (event.data == null) {
                        ToastUtil.showPlainRes(R.string.common_fail)
                    } else {
                        ToastUtil.showPlainToast(event.data.toString())
                    }
                }

                "event_success" -> {
                    // This uses showToastLong, while the other collectors use showToast for the
                    // same event.
                    ToastUtil.showPlainRes(R.string.common_success)
                }
            }
        } catch (e: Exception) {
            // This is true for a bare CancellationException, and also for one caused by another
            // CancellationException; any other cause is logged as "Exception".
            val isCancellation = (e is CancellationException) && (e.cause == null || e.cause is CancellationException)
            ErrorReporter.log(if(isCancellation)"Cancellation" else "Exception", mapOf(
                "func" to "collectWithLifecycle",
                "exception" to e.javaClass.simpleName,
                "msg" to (e.message ?: "null"),
                "data1" to (value?.javaClass?.simpleName ?: "null"),
                "data2" to (if (value is EventModel) value.event else value.toString()),
                "stackTrace" to ErrorReporter.stackTrace()
            ), isDebug = false, upload = true)
        }
    }
}
