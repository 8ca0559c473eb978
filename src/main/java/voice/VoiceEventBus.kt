package voice

import app.common.util.SoundUtils
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Texts to be read out by the voice broadcast: MainActivity collects [events] while it is started
 * and hands each one to [handle]. Emitting never waits for a slow collector.
 */
object VoiceEventBus {
    val events: MutableSharedFlow<String> = MutableSharedFlow(extraBufferCapacity = 16)

    /** Reads [text] out through the voice broadcast (nothing when it is switched off). */
    fun handle(text: String) {
        SoundUtils.playVoiceBroadcast(text)
    }
}
