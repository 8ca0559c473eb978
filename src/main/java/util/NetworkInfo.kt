package util

import com.blankj.utilcode.util.NetworkUtils
import java.net.InetAddress
import java.net.NetworkInterface

/** What this host's network offers a LAN printer search: whether it is up, and its own addresses. */
object NetworkInfo {
    fun isNetworkAvailable(): Boolean = NetworkUtils.isConnected()

    /** The addresses of every network interface that is up, loopback left out. */
    fun localAddresses(): List<InetAddress> =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
}
