/*
 * Plays an add-items sound for each CustomData value that AddItemsSoundLaunch collects.
 * SoundChannelMapper picks the channel from the value, and a null result means that value gets no
 * sound. Values are optionally traced first. Exceptions from the cast, the mapping or playback are
 * caught and reported, so one failure doesn't end collection.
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

class AddItemsSoundCollector(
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
            value as CustomData
            // A null channel skips playback silently, with no log entry.
            SoundChannelMapper.getAddItemsChannel(value)?.let {
                NotificationSoundPlayer.play(it)
            }

        } catch (e: Exception) {
            // The report includes the value's class name in data1 and its event or text in data2,
            // which helps diagnose failed casts.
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
