package com.fensaren.calrilio.main.store_manage.model

import com.google.gson.annotations.SerializedName

/**
 * Persisted model for the "sound setting" page.
 */
data class SoundSettingPersistModel(
    @SerializedName("masterEnabled") val masterEnabled: Boolean = true,
    @SerializedName("volume") val volume: Int = 70,
    @SerializedName("channels") val channels: Map<String, SoundChannelPersistModel>? = emptyMap(),
)
