/*
 * Reads each flow value as a String step and updates the view model's dish list flags from it.
 * When the list is not busy, the need-update flag is set from the step. The step
 * "dish_list_auto_update" additionally shows a toast and turns auto update off. Non-String values
 * and failures are reported to ErrorReporter instead of being thrown.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ToastUtil
import com.fensaren.module_common.model.EventModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import debug.DebugFlags
import reporting.ErrorReporter

/**
 * Updates the dish list state from the collected value; failures are reported instead of thrown.
 */
class OrderDetailDishListUpdatedCollector(
    private val scope: CoroutineScope,
    private val activity: OrderDetailActivity,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            val data = when (value) {
                is EventModel -> value.event
                else -> value.toString()
            }
            ErrorReporter.report(
                event = "DEBUG.collected",
                data = "<-- collected ${data ?: ""} in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            // Only a String or null passes this cast. Any other type skips both checks below and
            // is reported.
            val step = value as String?

            if (!activity.viewModel().isDishListBusy()) {
                // Any step other than "dish_list_need_update", null included, sets the flag to
                // false. Nothing changes while the dish list is busy.
                activity.viewModel().setDishListNeedUpdate(step == "dish_list_need_update")
                activity.viewModel().setDishListBusy(false)
            }

            // This check is independent of the busy check. For example, "dish_list_auto_update" on
            // an idle list sets need-update to false, shows the toast and disables auto update.
            if (step == "dish_list_auto_update") {
                ToastUtil.showSuccess()
                activity.viewModel().setAutoUpdate(false)
            }

        } catch (e: Exception) {
            ErrorReporter.report(
                event = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) "Cancellation" else "Exception",
                data = mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to "${e.message}",
                    "data1" to (value?.javaClass?.simpleName ?: "null"),
                    "data2" to when (value) {
                        is EventModel -> value.event
                        else -> "${value}"
                    },
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                isDebug = false,
                upload = true
            )
        }
    }
}
