/*
 * A serializable source kind for a firmware path, written as lowercase wire strings.
 */
package com.starmicronics.stario10.internal.starconfiguration.firmwares

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
internal enum class FirmwaresPathType {
    @SerialName("url")
    Url,

    @SerialName("path")
    Path,

    @SerialName("cloud")
    Cloud,

    /**
     * Encoded with an underscore, as internal_file, not in camel case.
     */
    @SerialName("internal_file")
    InternalFile
}
