/*
 * Builds the default persisted channel map from `DefaultSoundChannels`, keeping each key and
 * copying only `enabled` and `soundIndex`.
 */
package com.fensaren.calrilio.main.store_manage.model

import soundconfig.DefaultSoundChannels

fun defaultChannelPersistModels(): Map<String, SoundChannelPersistModel> {
    return DefaultSoundChannels.defaults().mapValues { (_, c) ->
        SoundChannelPersistModel(enabled = c.enabled, soundIndex = c.soundIndex)
    }
}
