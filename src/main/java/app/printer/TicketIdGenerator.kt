/*
 * Creates ticket code strings: a fixed prefix and a four-digit group, followed by 22 hex
 * characters taken from a random UUID. The six functions differ only in the four-digit group.
 */
package app.printer

import java.util.UUID

object TicketIdGenerator {
    // 生成 5555
    fun generateCode5555(): String {
        // Removing the hyphens leaves the UUID's 32 hex characters.
        val uuidStr = UUID.randomUUID().toString().replace("-", "")
        // Dropping the first 10 characters keeps 22, so every code has a length of 6+4+22 = 32.
        val suffix = uuidStr.substring(10)
        return "11111#5555$suffix"
    }

    // 生成 6666
    fun generateCode6666(): String {
        val uuidStr = UUID.randomUUID().toString().replace("-", "")
        val suffix = uuidStr.substring(10)
        return "11111#6666$suffix"
    }

    // 生成 7777
    fun generateCode7777(): String {
        val uuidStr = UUID.randomUUID().toString().replace("-", "")
        val suffix = uuidStr.substring(10)
        return "11111#7777$suffix"
    }

    // 生成 1111
    fun generateCode1111(): String {
        val uuidStr = UUID.randomUUID().toString().replace("-", "")
        val suffix = uuidStr.substring(10)
        return "11111#1111$suffix"
    }

    // 生成 2222
    fun generateCode2222(): String {
        val uuidStr = UUID.randomUUID().toString().replace("-", "")
        val suffix = uuidStr.substring(10)
        return "11111#2222$suffix"
    }

    // 生成 8888
    fun generateCode8888(): String {
        val uuidStr = UUID.randomUUID().toString().replace("-", "")
        val suffix = uuidStr.substring(10)
        return "11111#8888$suffix"
    }
}
