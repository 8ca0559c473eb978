package util

/** Checks of text typed in or stored for devices. */
object StringChecks {

    private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    /** Whether [text] is an IPv4 address such as 192.168.1.20 (a LAN printer's "sn"). */
    @JvmStatic
    fun isIpAddress(text: String?): Boolean = text != null && IPV4.matches(text.trim())
}
