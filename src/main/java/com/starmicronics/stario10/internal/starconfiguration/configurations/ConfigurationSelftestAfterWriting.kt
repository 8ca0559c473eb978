/*
 * A serializable set of seven self-test targets, each written as its lowercase SerialName;
 * decoding any other string fails with a serialization exception.
 */
package com.starmicronics.stario10.internal.starconfiguration.configurations

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
internal enum class ConfigurationSelftestAfterWriting {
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
