/*
 * Gson-mapped per-channel sound setting, enabled with sound index zero unless the JSON says
 * otherwise.
 */
package com.fensaren.module_common.utils

import com.google.gson.annotations.SerializedName

data class NotificationSoundChannelConfig(
    @SerializedName("enabled")
    val enabled: Boolean = true,
    @SerializedName("soundIndex")
    val soundIndex: Int = 0
)
