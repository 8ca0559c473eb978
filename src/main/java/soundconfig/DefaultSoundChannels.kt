package soundconfig

import com.fensaren.module_common.utils.NotificationSoundChannelConfig
import com.fensaren.module_common.utils.SoundChannelId

/**
 * The notification sounds the app ships (assets sound_1.mp3 to sound_5.mp3) and the default
 * setting of every sound channel: on, with the first sound. Saved settings override these per
 * channel (NotificationSoundPlayer.applyConfig).
 */
object DefaultSoundChannels {

    private val assetFiles = listOf("sound_1.mp3", "sound_2.mp3", "sound_3.mp3", "sound_4.mp3", "sound_5.mp3")

    /** The asset file of sound [index]; an index out of range gives the first sound. */
    fun assetFileName(index: Int): String = assetFiles.getOrElse(index) { assetFiles.first() }

    /** Every channel (by [SoundChannelId] name) with its default setting. */
    fun defaults(): Map<String, NotificationSoundChannelConfig> =
        SoundChannelId.entries.associate { it.name to NotificationSoundChannelConfig() }
}
