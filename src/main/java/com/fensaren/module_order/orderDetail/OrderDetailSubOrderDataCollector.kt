/*
 * Takes each flow value as a CustomData, appends its order_id to the view model's order id list,
 * and then refreshes the order detail data. A debug trace is logged beforehand when debug mode is
 * on. A failed cast or call is caught and reported to ErrorReporter rather than thrown, so later
 * values are still collected.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import debug.DebugFlags
import reporting.ErrorReporter

/**
 * Adds the collected order id and refreshes the order detail data; failures are reported instead of thrown.
 */
class OrderDetailSubOrderDataCollector(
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
            // A null value or a value of any other type fails this non-null cast. In that case no
            // id is added and no refresh happens.
            val step = value as CustomData

            // The id is added before the refresh so that the refresh already sees it. If this add
            // throws, the refresh is skipped.
            activity.viewModel().orderIds().add(step.order_id)

            activity.viewModel().refreshData()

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
