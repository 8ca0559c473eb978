/*
 * Serializable self-test targets with the same seven wire strings as
 * ConfigurationSelftestAfterWriting; the two enums stay separate types and are not
 * interchangeable.
 */
package com.starmicronics.stario10.internal.starconfiguration.firmwares

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
internal enum class FirmwaresSelftestAfterWriting {
    @SerialName("none")
    None,

    @SerialName("all")
    All,

    @SerialName("msw")
    Msw,

    @SerialName("bluetooth")
    Bluetooth,

    @SerialName("network")
    Network,

    @SerialName("printer")
    Printer,

    @SerialName("version")
    Version
}
