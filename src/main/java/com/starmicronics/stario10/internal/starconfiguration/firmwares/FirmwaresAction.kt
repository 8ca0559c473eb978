/*
 * A serializable firmware action, encoded as the string upgrade or force through SerialName.
 */
package com.starmicronics.stario10.internal.starconfiguration.firmwares

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
internal enum class FirmwaresAction {
    @SerialName("upgrade")
    Upgrade,

    @SerialName("force")
    Force
}
