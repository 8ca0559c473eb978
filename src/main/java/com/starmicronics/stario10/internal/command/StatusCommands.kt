/*
 * Supplies fixed byte sequences for status requests: a three-byte GS command for automatic status,
 * and a DLE EOT command whose last byte is chosen by StatusType.
 */
package com.starmicronics.stario10.internal.command

import com.starmicronics.stario10.internal.util.ControlChar

internal abstract class StatusCommands {
    companion object {
        /**
         * Returns a auto status command.
         */
        fun autoStatusCommand(): List<Byte> {
            return listOf(ControlChar.GS.value, 0x61, 0x00)
        }

        /**
         * Returns a real time status command.
         */
        fun realTimeStatusCommand(n: StatusType): List<Byte> {
            // N3, for example, yields DLE, EOT, 0x03.
            return listOf(ControlChar.DLE.value, ControlChar.EOT.value, n.value)
        }
    }

    enum class StatusType(val value: Byte) {
        N1(0x01),
        N2(0x02),
        N3(0x03),
        N4(0x04);
    }
}
