/*
 * Builds an OkHttpClient with fixed timeouts, redirects turned off and the supplied interceptors,
 * and wraps it in a Retrofit instance for baseUrl that converts bodies with Gson. The Retrofit is
 * created lazily on first access, so its client is built once; each direct call to
 * createHttpClient builds a new, separate client.
 */
package app.network3

import app.format.AppConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import app.net.gson.GsonConverterFactory

/**
 * HTTP 客户端提供者
 */
class HttpClientProvider(
    val baseUrl: String,
    private val interceptors: List<Interceptor>?
) {
    /**
     * Retrofit.Builder.baseUrl throws when the URL's path does not end in a slash, so a bad
     * baseUrl only surfaces on first access of retrofit.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(createHttpClient())
            .addConverterFactory(GsonConverterFactory.createDefault())
            .build()
    }

    fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .connectTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            .writeTimeout(120, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            .apply {
                // 添加自定义拦截器
                interceptors?.forEach { interceptor ->
                    addInterceptor(interceptor)
                }

                // 根据环境添加日志拦截器
                val logInterceptor = okhttp3.logging.HttpLoggingInterceptor().apply {
                    // Outside dev builds the logger is still installed but at NONE, so it logs
                    // nothing.
                    level = if (AppConfig.isDevBuild()) {
                        okhttp3.logging.HttpLoggingInterceptor.Level.BODY
                    } else {
                        okhttp3.logging.HttpLoggingInterceptor.Level.NONE
                    }
                }
                // Added after the custom interceptors, so in dev builds the logged requests show
                // any changes those interceptors made.
                addInterceptor(logInterceptor)
            }
            .build()
    }
}
