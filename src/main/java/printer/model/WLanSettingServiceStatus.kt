/*
 * Decodes a status integer into four Boolean flags. Each flag is computed once at construction by
 * testing one mask against the value.
 */
package printer.model

import util.BitField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.starmicronics.stario10.WLanSettingServiceStatus")
internal class WLanSettingServiceStatus(
    val status: Int,
) {
    /**
     * toByte keeps only the low 8 bits, so a status of 0x1FF is tested as 0xFF. Higher bits never
     * affect any flag. The flags are the low four bits, lowest first; the high four carry the
     * service type, as StatusParser reads it.
     */
    val isInfrastructureMode: Boolean = BitField(status.toByte()).isSet(BitField.bit0)
    val isConnectedWiredLan: Boolean = BitField(status.toByte()).isSet(BitField.bit1)
    val isWlanDisabled: Boolean = BitField(status.toByte()).isSet(BitField.bit2)
    val isAPConnectionSucceeded: Boolean = BitField(status.toByte()).isSet(BitField.bit3)

    override fun toString(): String {
        return "isInfrastructureMode : $isInfrastructureMode, isConnectedWiredLan : $isConnectedWiredLan, isWlanDisabled : $isWlanDisabled, isAPConnectionSucceeded : $isAPConnectionSucceeded"
    }
}
