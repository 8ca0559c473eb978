/*
 * A serializable choice between none and ascii; encoding always writes the SerialName, while JSON
 * decoding also accepts the alternate names from JsonNames.
 */
package com.starmicronics.stario10.internal.starconfiguration

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.JsonNames

/**
 * The opt-in is required because JsonNames is an experimental kotlinx.serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
internal enum class StarConfigurationPrintWhenCompletedType {
    // An empty string is also accepted as "none" when decoding
    @SerialName("none")
    @JsonNames("")
    None,

    @SerialName("ascii")
    Ascii
}
