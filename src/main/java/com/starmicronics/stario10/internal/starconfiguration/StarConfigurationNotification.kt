/*
 * Lists two raw-port operation kinds, Print and SettingDevice, as plain unserialized constants.
 */
package com.starmicronics.stario10.internal.starconfiguration

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
internal enum class StarConfigurationNotification {
    @SerialName("none")
    None,

    @SerialName("all")
    All
}
