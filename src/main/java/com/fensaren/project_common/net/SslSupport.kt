/*
 * The TLS setup that NetworkManager gives its clients in China in place of the platform defaults:
 * one SSL context whose trust manager accepts the server's chain as sent, and a hostname verifier
 * that accepts every host, in the same form as the app's other self-managed clients.
 */
package com.fensaren.project_common.net

import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

object SslSupport {

    private val trustManager: X509TrustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}

        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {}

        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    // Built once; both clients share the same context.
    private val sslContext: SSLContext by lazy {
        SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
        }
    }

    fun sslSocketFactory(): SSLSocketFactory = sslContext.socketFactory

    fun trustManager(): X509TrustManager = trustManager

    fun hostnameVerifier(): HostnameVerifier = HostnameVerifier { _, _ -> true }
}
