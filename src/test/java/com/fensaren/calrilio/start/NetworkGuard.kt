package com.fensaren.calrilio.start

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * Keeps every run and test on this machine: a JVM-wide ProxySelector that sends each host other
 * than the loopback one (where the backend stand-in listens) to a proxy on 127.0.0.1 that nobody
 * serves. OkHttp and HttpURLConnection (Retrofit, Crashlytics' settings fetch, Firebase's
 * uploads) then fail at once without a DNS lookup or a connection leaving the machine. Installed
 * before the Application starts, by [CalriLioTestRunner]; the app's own code is not changed.
 */
object NetworkGuard {
    /**
     * Port 1 of 127.0.0.1 (tcpmux) is served by nothing here, so connecting to it is refused. The
     * address carries its host name, so that no reverse lookup is made for it either.
     */
    private val unreachable = Proxy(
        Proxy.Type.HTTP,
        InetSocketAddress(InetAddress.getByAddress("localhost", byteArrayOf(127, 0, 0, 1)), 1)
    )

    private val loopbackHosts = setOf("127.0.0.1", "localhost", "::1", "[::1]", "0:0:0:0:0:0:0:1")

    @Volatile
    private var installed = false

    @Synchronized
    fun install() {
        if (installed) return
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI?): List<Proxy> {
                val host = uri?.host?.lowercase()
                return if (host != null && host in loopbackHosts) listOf(Proxy.NO_PROXY) else listOf(unreachable)
            }

            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) = Unit
        })
        installed = true
    }
}
