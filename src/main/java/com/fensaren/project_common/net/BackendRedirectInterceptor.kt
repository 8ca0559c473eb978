package com.fensaren.project_common.net

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Some API interfaces name a delivery platform's server by an absolute URL (Shopee's, Grab's),
 * which Retrofit uses in place of the base URL. While [NetworkManager.backendUrl] points the app
 * at another server, those requests go to that server too, with their path and query unchanged;
 * without that setting nothing changes.
 */
class BackendRedirectInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val backend = NetworkManager.backendUrl()?.toHttpUrlOrNull() ?: return chain.proceed(request)
        val url = request.url
        if (url.host == backend.host && url.port == backend.port) return chain.proceed(request)
        val redirected = url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build()
        return chain.proceed(request.newBuilder().url(redirected).build())
    }
}
