package com.fensaren.calrilio.main.store_manage.model

import com.google.gson.annotations.SerializedName

/** Persist shape for one sound channel in [SoundSettingPersistModel.channels]. */
data class SoundChannelPersistModel(
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("soundIndex") val soundIndex: Int = 0,
)
