/*
 * Builds the ShopeeApi Retrofit service. A fixed interceptor list ends with one that carries the
 * shopeefood platform name. That list and the configured API base URL go to HttpClientProvider,
 * whose retrofit instance creates the interface implementation.
 */
package app.api

import app.log.PlatformInterceptor
import app.network2.NetworkConfig
import app.network3.HttpClientProvider
import app.stability.StabilityHolder
import interceptor.AuthHeaderInterceptor
import com.fensaren.data.delivery.common.constant.Platform
import interceptor.CookieSaveInterceptor
import interceptor.HeaderInterceptor
import shopee.api.ShopeeApi

class ApiServiceFactory constructor() {

    /**
     * 创建 Retrofit 实例与 ApiService。
     */
    fun createApiService(): ShopeeApi {
        val tokenProvider = StabilityHolder

        // 拦截器顺序：鉴权、Header、Cookie，最后注入渠道参数。
        val interceptors = listOf(
            AuthHeaderInterceptor(),
            HeaderInterceptor(),
            CookieSaveInterceptor(),
            PlatformInterceptor(Platform.shopeefood.name)
        )

        // Each call builds a new HttpClientProvider and new interceptor instances, so services
        // created by separate calls share no client.
        val retrofit = HttpClientProvider(NetworkConfig.getApiBaseUrl(),interceptors).retrofit
        return retrofit.create(ShopeeApi::class.java)
    }
}
