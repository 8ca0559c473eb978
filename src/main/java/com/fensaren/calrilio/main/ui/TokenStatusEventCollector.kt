/*
 * Reacts to token status events. Values are expected to be TokenEvent, and the event string
 * chooses between recovering from an invalid token and loading home data for a valid one. When
 * debug flags are on, every value is first logged with its event name or its toString. Any
 * exception thrown while handling, including a failed cast, is caught and reported with the
 * value's class and event, so emit returns normally and collection goes on.
 */
package com.fensaren.calrilio.main.ui

import com.fensaren.module_common.model.EventModel
import com.fensaren.calrilio.R
import com.fensaren.project_common.net.TokenEvent
import event.AppEventHub
import attendance.AttendanceStateStore
import collect.CollectEventSource
import lock.ScreenLock
import session.SessionRecovery
import reporting.ErrorReporter
import debug.DebugFlags
import foreground.ForegroundMonitor
import app.common.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

internal class TokenStatusEventCollector(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled()) {
            // An EventModel with a null event logs an empty tag; any other value logs its
            // toString.
            val tag = if (value is EventModel) value.event ?: "" else value.toString()
            ErrorReporter.log(
                "DEBUG.collected",
                "<-- collected $tag in ${ErrorReporter.stackTrace()}",
                isDebug = true
            )
        }
        try {
            // A value that is not a TokenEvent makes this cast throw, and the catch below logs it;
            // event strings other than the two below do nothing.
            when ((value as TokenEvent).event) {
                "token_invalid" -> {
                    ErrorReporter.log(
                        "Exception",
                        mapOf(
                            "func" to "collectTokenStatusEvent",
                            "msg" to "token_status_invalid",
                            "pinLoginEnable" to AttendanceStateStore.pinLoginEnable().value
                        )
                    )
                    // Without PIN login the session is handled right away; otherwise the user is reloaded and locked.
                    if (!AttendanceStateStore.pinLoginEnable().value) {
                        SessionRecovery.handleTokenInvalid()
                        return
                    }
                    activity.mainViewModel.loadDeviceUser()

                    // The expiry toast is shown only when the screen is not already locked.
                    if (!ScreenLock.locked.value) {
                        ToastUtil.showPlainRes(R.string.login_status_has_expired_lock_screen)
                    }

                    ForegroundMonitor.reset()
                    AppEventHub.navigate("home")
                    CollectEventSource.restart()
                }
                "token_valid" -> {
                    activity.mainViewModel.loadUserSession()
                    activity.mainViewModel.startLocalPrinterStartupSync()
                    activity.mainViewModel.startDishUpdateJob()
                }
            }
        } catch (ex: Exception) {
            // A CancellationException counts as a cancellation only if it has no cause or wraps
            // another CancellationException; one wrapping, for example, an IOException is logged
            // as an Exception.
            val isCancellation = ex is CancellationException &&
                (ex.cause == null || ex.cause is CancellationException)
            val message = ex.message
            ErrorReporter.log(
                if (isCancellation) "Cancellation" else "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to ex.javaClass.simpleName,
                    "msg" to (message ?: "null"),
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
