/*
 * Gson-mapped sound settings with per-channel entries keyed by string; because every parameter has
 * a default, Kotlin emits a no-arg constructor and absent JSON keys keep these defaults.
 */
package com.fensaren.module_common.utils

import com.google.gson.annotations.SerializedName

data class NotificationSoundConfig(
    @SerializedName("masterEnabled")
    val masterEnabled: Boolean = true,
    @SerializedName("volume")
    val volume: Int = 70,
    @SerializedName("channels")
    val channels: Map<String, NotificationSoundChannelConfig> = emptyMap()
)
