/*
 * Stand-in for the StarIO10 SDK's helper that puts device addresses into one form before they are
 * compared (the SDK is not served by the registry this project builds from): separators dropped,
 * letters in upper case, so "00:11:62:ab:cd:ef" and "001162ABCDEF" compare equal. AddressCodec
 * moves an address between its six bytes, that plain form and the colon form of a MAC address.
 */
package util

object BluetoothAddress {
    fun normalize(address: String): String = address.replace(":", "").replace("-", "").uppercase()

    object AddressCodec {
        /** The six bytes of [address], or null when it is no Bluetooth address. */
        fun parse(address: String): ByteArray? {
            val plain = normalize(address)
            if (!plain.matches(Regex("[0-9A-F]{12}"))) return null
            return ByteArray(6) { plain.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        }

        /** "001162ABCDEF" for the six bytes of that address. */
        fun format(raw: ByteArray): String = raw.joinToString("") { "%02X".format(it.toInt() and 0xff) }

        /** "00:11:62:AB:CD:EF" for "001162ABCDEF". */
        fun toMacAddress(address: String): String = normalize(address).chunked(2).joinToString(":")
    }
}
