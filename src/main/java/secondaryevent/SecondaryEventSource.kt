package secondaryevent

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Process-wide flow of the notification-sound master switch: SoundSettingViewModel emits the
 * switch's value each time the sound settings are saved.
 */
object SecondaryEventSource {
    /**
     * No replay or buffer, so a value emitted while nothing collects is dropped.
     */
    val eventFlow = MutableSharedFlow<Boolean>()
}
