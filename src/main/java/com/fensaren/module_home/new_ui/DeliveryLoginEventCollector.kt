/*
 * Watches delivery login status values and, when a status reads invalid, recomputes whether the
 * delivery order list needs a login. Valid and unknown statuses cause no change. Debug flags add a
 * log line per value, and exceptions, including a cast failure for values that are not
 * LoginStatus, are reported remotely rather than thrown.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import delivery.LoginStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import reporting.ErrorReporter

class DeliveryLoginEventCollector(
    private val scope: CoroutineScope,
    private val fragment: HomeFragment
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (DebugFlags.isEnabled()) {
            val event = if (value is EventModel) value.event ?: "" else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected ${event} in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            when ((value as LoginStatus).status()) {
                "valid" -> {
                    // nothing to do while the login is valid
                }
                "invalid" -> {
                    // An invalid status does not force the login flag on; it re-runs checkLogin
                    // and stores the negation, so a check that still passes sets the requirement
                    // to false.
                    fragment.deliveryOrderListViewModel.setLoginRequired(!fragment.deliveryOrderListViewModel.checkLogin())
                }
            }
        } catch (e: Exception) {
            // For a LoginStatus value the report's data2 holds toString, since it is not an
            // EventModel.
            val errorID = if (e is CancellationException && (e.cause == null || e.cause is CancellationException)) "Cancellation" else "Exception"
            ErrorReporter.log(
                errorID,
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
                    "msg" to (e.message ?: "null"),
                    "data1" to (value::class.java.simpleName),
                    "data2" to (if (value is EventModel) value.event else value.toString()),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                isDebug = false, upload = true
            )
        }
    }
}
