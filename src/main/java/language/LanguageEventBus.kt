package language

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app's language changes, as the language tag now in use: the screens that must show the new
 * language rebuild themselves on each one (MainActivity recreates itself). Emitting never waits
 * for a slow collector.
 */
object LanguageEventBus {
    val events: MutableSharedFlow<String> = MutableSharedFlow(extraBufferCapacity = 1)
}
