/*
 * A serializable file kind, firmware or font, mapped to those lowercase strings by SerialName.
 */
package com.starmicronics.stario10.internal.starconfiguration.firmwares

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
internal enum class FirmwaresFileType {
    @SerialName("firmware")
    Firmware,

    @SerialName("font")
    Font
}
