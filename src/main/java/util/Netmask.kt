package util

import java.net.InetAddress
import java.net.NetworkInterface

/** The dotted network mask of the interface holding this IPv4 address, such as "255.255.255.0". */
fun InetAddress.netmask(): String? {
    val prefix = NetworkInterface.getByInetAddress(this)?.interfaceAddresses
        ?.firstOrNull { it.address == this }?.networkPrefixLength?.toInt() ?: return null
    if (prefix !in 0..32) return null
    val mask = if (prefix == 0) 0 else -1 shl (32 - prefix)
    return (3 downTo 0).joinToString(".") { ((mask shr (it * 8)) and 0xff).toString() }
}
