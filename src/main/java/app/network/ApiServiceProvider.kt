package app.network

import interceptor.AuthHeaderInterceptor
import com.fensaren.data.delivery.common.constant.Platform
import app.dralarel.api.DralaRelApi
import headers.HeaderInterceptor
import app.network3.HttpClientProvider
import app.network2.NetworkConfig
import app.log.PlatformInterceptor

class ApiServiceProvider {
    /**
     * Each call builds a new HTTP client and Retrofit instance with these three interceptors,
     * tagging requests with Platform.dralarel's name.
     */
    fun createService(): DralaRelApi {
        return HttpClientProvider(
            NetworkConfig.getApiBaseUrl(),
            listOf(
                AuthHeaderInterceptor(),
                HeaderInterceptor(),
                PlatformInterceptor(Platform.dralarel.name)
            )
        ).retrofit.create(DralaRelApi::class.java)
    }

}
