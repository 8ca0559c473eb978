/*
 * A serializable none-or-ascii choice using the same wire strings as
 * StarConfigurationPrintWhenCompletedType, without accepting an empty string.
 */
package com.starmicronics.stario10.internal.starconfiguration.firmwares

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
internal enum class FirmwaresPrintType {
    @SerialName("none")
    None,

    @SerialName("ascii")
    Ascii
}
