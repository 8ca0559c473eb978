/*
 * Plays a new-order notification sound for each CustomData value that NewOrderSoundLaunch
 * collects. SoundChannelMapper chooses the channel from the value itself, and
 * NotificationSoundPlayer plays it. Values are optionally traced first. Any exception from the
 * cast, the mapping or playback is caught and reported, so later values are still handled.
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

class NewOrderSoundCollector(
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
            // A null or non-CustomData value throws here, which skips the sound and goes to the
            // report below.
            value as CustomData
            NotificationSoundPlayer.play(SoundChannelMapper.getNewOrderChannel(value))

        } catch (e: Exception) {
            // data1 records the runtime class name, or "null" for a null value, which shows the
            // type that reached the cast.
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
