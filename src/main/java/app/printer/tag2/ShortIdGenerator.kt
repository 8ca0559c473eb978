/*
 * Produces an 8-character lowercase hex id from the MD5 digest of a random UUID.
 */
package app.printer.tag2

import java.security.MessageDigest
import java.util.UUID

object ShortIdGenerator {
    fun generateShortId(): String {
        val uuid = UUID.randomUUID().toString()
        val hash = MessageDigest.getInstance("MD5").digest(uuid.toByteArray())
        val shid = hash.joinToString("") { "%02x".format(it) }
        val mid = shid.length/2
        // The 32-character hex string gives mid 16, so the characters at indices 12 to 19 are
        // kept.
        return shid.substring(mid-4,mid+4)
    }
}
