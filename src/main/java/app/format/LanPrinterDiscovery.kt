/*
 * Finds hosts on the local IPv4 network that accept TCP connections on port 9100. startDiscovery
 * takes the address prefix, then probes .1 to .254 on an IO scope with at most 50 probes at a
 * time, and reports each reachable address through the callback. discoveryDone becomes true only
 * after every probe finishes. stopDiscovery cancels the shared scope, and after that this instance
 * launches no further scans.
 */
package app.format

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.*
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Semaphore

/**
 * 局域网打印机自动发现
 */
class LanPrinterDiscovery {
    /**
     * SupervisorJob keeps a failure in one startDiscovery run from cancelling other runs on the
     * same scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    @Volatile
    private var discoveryDone = false

    /**
     * 是否已完成扫描
     */
    fun isDiscoveryDone(): Boolean = discoveryDone

    /**
     * 探测目标 IP 的端口是否可连接
     * @param ip 目标 IP
     * @param port 端口
     * @return true=可连接
     */
    suspend fun checkPort(ip: String, port: Int): Boolean = withContext(Dispatchers.IO) {
        try {
            // use closes the socket on success and on failure; any connect error, including the
            // 200 ms timeout, yields false.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, port), 200)
                return@withContext true
            }
        } catch (_: Exception) {
            return@withContext false
        }
    }

    /**
     * 主动停止自动发现（释放资源）
     */
    fun stopDiscovery() {
        scope.cancel()
    }

    /**
     * 获取本地 IPv4 同网段前缀（如 192.168.1.）
     * @param context 上下文
     * @return 前缀或 null
     */
    @Suppress("DEPRECATION")
    fun getLocalIpPrefix(context: Context): String? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= 29) {
            val net = cm.activeNetwork ?: return null
            val caps = cm.getNetworkCapabilities(net) ?: return null
            val lp = cm.getLinkProperties(net) ?: return null
            if (!(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET
                ))
            ) return null
            for (la in lp.linkAddresses) {
                val addr = la.address
                if (addr is Inet4Address) {
                    return "${addr.hostAddress?.substringBeforeLast('.')}."
                }
            }
        } else {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ip = wm.connectionInfo.ipAddress
            if (ip == 0) return null
            // ipAddress holds the first octet in its low byte, so 0x0101A8C0 yields 192.168.1.
            return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}."
        }
        return null
    }

    /**
     * 异步扫描局域网 IP 的 9100 端口，发现即回调
     * @param onFound 发现打印机回调（可能为多个）
     */
    fun startDiscovery(onFound: ((String) -> Unit)?) {
        val ctx = Utils.getApp()
        // Without a Wi-Fi or Ethernet IPv4 prefix the scan never starts and discoveryDone stays
        // false.
        val prefix = getLocalIpPrefix(ctx) ?: return

        scope.launch {
            val ports = listOf(9100)
            // This semaphore blocks an IO thread instead of suspending, and it caps concurrent
            // connection attempts at 50.
            val semaphore = Semaphore(50)
            val start = System.currentTimeMillis()

            val jobs = (1..254).map { i ->
                val ip = "$prefix$i"
                ports.map { port ->
                    async {
                        try {
                            semaphore.acquire()
                            if (checkPort(ip, port)) {
                                // The callback runs on IO worker threads, possibly from several
                                // probes at once, so it must tolerate concurrent calls.
                                onFound?.invoke(ip)
                            }
                        } finally {
                            semaphore.release()
                        }
                    }
                }
            }.flatten()
            jobs.awaitAll()

            val elapsed = System.currentTimeMillis() - start
            discoveryDone = true
        }
    }
}
