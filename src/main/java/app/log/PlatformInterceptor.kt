/*
 * Names the delivery platform that a client's requests are for: the "platform" header carries the
 * platform's code as the server knows it (com.fensaren.data.delivery.common.constant.Platform's
 * name, e.g. "shopeefood"). The clients of the platforms' calls (app.api.ApiServiceFactory,
 * app.network.ApiServiceProvider, app.veltalia.net.ApiClient) add it last, after their own
 * headers; the app's own client (app.network2.NetworkConfig) names no platform and sends none.
 */
package app.log

import okhttp3.Interceptor
import okhttp3.Response

class PlatformInterceptor(private val platform: String = "") : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (platform.isEmpty()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("platform", platform).build())
    }
}
