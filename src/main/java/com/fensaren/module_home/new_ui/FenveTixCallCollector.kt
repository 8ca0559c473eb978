/*
 * Handles waiter-call values emitted as strings. Each one is added to the fragment's call-waiter
 * view model and announced with the call-waiter sound, and then the call list is refreshed. Values
 * are optionally traced first. An exception from any step is caught and reported, so later values
 * are still handled.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.utils.NotificationSoundPlayer
import app.utils.SoundChannelMapper
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class FenveTixCallCollector(
    val scope: CoroutineScope,
    val fragment: HomeFragment
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (DebugFlags.isEnabled())
            ErrorReporter.report(
                "DEBUG.collected",
                "<-- collected ${if (value is EventModel) value.event ?: "" else value.toString()} in ${
                    ErrorReporter.stackTrace()
                }",
                isDebug = true
            )
        try {
            // A null or non-String value throws here, so nothing is added or played.
            value as String
            fragment.fenveTixViewModelOf().addCall(value)
            NotificationSoundPlayer.play(SoundChannelMapper.getFenveTixChannel())
            // This runs after addCall, so the refresh includes the newly added call; if addCall or
            // playback throws, no refresh happens.
            fragment.fenveTixViewModelOf().refreshCalls()

        } catch (e: Exception) {
            ErrorReporter.report(
                if ((e is CancellationException) && (e.cause == null || e.cause is CancellationException))
                    "Cancellation" else "Exception",
                mapOf(
                    "func" to "collectWithLifecycle",
                    "exception" to e::class.java.simpleName,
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
