/*
 * Maps a stored sound index to one of five bundled mp3 assets by matching their asset file names.
 */
package com.fensaren.calrilio.main.store_manage.model

import soundconfig.DefaultSoundChannels

enum class SoundOption(
    val assetFileName: String,
) {
    SOUND_1("sound_1.mp3"),
    SOUND_2("sound_2.mp3"),
    SOUND_3("sound_3.mp3"),
    SOUND_4("sound_4.mp3"),
    SOUND_5("sound_5.mp3"),
    ;

    companion object {
        /** Resolves the option whose asset file matches the index; falls back to [SOUND_1]. */
        fun fromIndex(index: Int): SoundOption {
            val assetFile = DefaultSoundChannels.assetFileName(index)
            // A file name that matches no entry falls back to SOUND_1, so the result is never
            // null.
            return entries.firstOrNull { it.assetFileName == assetFile } ?: SOUND_1
        }
    }
}
