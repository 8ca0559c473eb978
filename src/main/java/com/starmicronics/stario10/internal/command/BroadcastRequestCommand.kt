/*
 * Builds the broadcast request frame as a byte list. It holds a 16-byte function tag, then an
 * 8-byte request tag naming the chosen ProtocolVersion, then four fixed trailing bytes.
 */
package com.starmicronics.stario10.internal.command

import com.starmicronics.stario10.internal.util.ControlChar

internal abstract class BroadcastRequestCommand {
    companion object {
        fun buildRequest(version: ProtocolVersion): List<Byte> {
            val mutable = mutableListOf<Byte>()
            // Function tag, padded with NUL bytes to 16 bytes
            mutable.addAll("STR_BCAST".toByteArray().toList())
            // STR_BCAST is 9 ASCII bytes, so the range 0..6 adds 7 NULs and brings the tag to 16.
            for (i in 0..6) {
                mutable.add(ControlChar.NULL.value)
            }
            // Request tag, padded with NUL bytes to 8 bytes
            val requestTag = "RQ" + version.version
            mutable.addAll(requestTag.toByteArray().toList())
            // For V1_0_0, "RQ1.0.0" is 7 characters, so one NUL follows. A tag of 8 or more
            // characters gets no padding because the range is empty.
            val paddingLength = 8 - requestTag.length
            for (i in 0 until paddingLength) {
                mutable.add(ControlChar.NULL.value)
            }
            mutable.addAll(byteArrayOf(0, 28, 100, 49).toList())
            return mutable
        }
    }

    enum class ProtocolVersion(val version: String) {
        V1_0_0("1.0.0"),
        V4_0_0("4.0.0");
    }
}
