package util

/** Checks the written form of network addresses. */
object AddressValidator {
    private val ipv4 = Regex("""^((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)$""")

    /** True for a dotted IPv4 address or mask, such as "192.168.0.10" or "255.255.255.0". */
    fun isValid(address: String): Boolean = ipv4.matches(address)

    /** True for an IPv6 address such as "fe80::1" (a zone such as "%wlan0" allowed). */
    fun isIpv6(address: String): Boolean {
        val host = address.substringBefore('%')
        if (!host.contains(':') || !host.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' || it == ':' || it == '.' }) {
            return false
        }
        return try {
            java.net.InetAddress.getByName(host) is java.net.Inet6Address
        } catch (e: Exception) {
            false
        }
    }
}
