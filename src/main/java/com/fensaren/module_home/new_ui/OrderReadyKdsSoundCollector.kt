/*
 * Plays the order-ready KDS sound once for each value that OrderReadyKdsSoundLaunch collects. The
 * value must be CustomData, but only its type is checked, because the channel comes from
 * SoundChannelMapper without using the value. Each value is optionally traced. Exceptions from the
 * cast or playback are caught and reported, so collection goes on.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.model.EventModel
import debug.DebugFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.utils.NotificationSoundPlayer
import app.utils.SoundChannelMapper
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

class OrderReadyKdsSoundCollector(
    val scope: CoroutineScope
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
            // This acts only as a type check: a null or other-typed value throws, and no sound
            // plays.
            value as CustomData
            NotificationSoundPlayer.play(SoundChannelMapper.getOrderReadyKdsChannel())

        } catch (e: Exception) {
            // The label is "Cancellation" only when the exception and any cause are cancellations;
            // otherwise it is "Exception".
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
