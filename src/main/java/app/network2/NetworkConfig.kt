/*
 * Builds and holds the app's OkHttp clients and the Retrofit instances for the API host, the
 * payment host and a backend-only host. The main client and the plain client run the same
 * interceptor chain: auth, common params, platform, then logging. Only the main client swaps in
 * SslSupport's socket factory, trust manager and hostname verifier in dev builds. Each Retrofit is
 * built lazily, so its base URL is resolved on first access from NetworkManager.backendUrl(),
 * falling back to a dev or release host. One logging interceptor instance is shared by all
 * clients, so a level set on it applies everywhere.
 */
package app.network2

import app.format.AppConfig
import com.fensaren.project_common.net.NetworkManager
import app.log.PlatformInterceptor
import com.fensaren.project_common.net.SslSupport
import interceptor.AuthHeaderInterceptor
import interceptor.ParamsInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import app.net.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkConfig {
    /**
     * Shared by every client built here and returned by getLoggingInterceptor, so changing its
     * level changes logging on every client at once.
     */
    private val loggingInterceptor =
        HttpLoggingInterceptor()

    /**
     * Main client, used by the API Retrofit; cancelAllRequests reaches it.
     */
    private val httpClient: OkHttpClient
    /**
     * Built on the first read of getRetrofit or retrofit; the base URL is fixed at that moment and
     * later backend changes are not picked up.
     */
    private val retrofitLazy: Lazy<Retrofit>

    // Second OkHttp client, built without the dev-build SSL settings.
    private val plainHttpClient: OkHttpClient
    /**
     * Retrofit for getPayBaseUrl over plainHttpClient, built on the first getGhlPayRetrofit call.
     */
    private val ghlPayRetrofitLazy: Lazy<Retrofit>

    /**
     * Uses its own inline client with only the params and logging interceptors, so its requests
     * carry no auth or platform interceptor.
     */
    private val localRetrofitLazy: Lazy<Retrofit>

    init {
        // Connect timeout is 60 s; read and write are 120 s each. Interceptors run in the order
        // added: auth, common params, platform, then logging.
        val builder =
            OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor())
                .addInterceptor(ParamsInterceptor())
                .addInterceptor(PlatformInterceptor())

        // Level NONE makes the interceptor pass calls through without logging anything.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        builder.addInterceptor(loggingInterceptor)

        // Release builds keep OkHttp's default SSL handling; only dev builds replace it.
        if (AppConfig.isDevBuild()) {
            builder.sslSocketFactory(
                SslSupport.sslSocketFactory(),
                SslSupport.trustManager(),
            )
            builder.hostnameVerifier(SslSupport.hostnameVerifier())
        }

        httpClient = builder.build()

        // Kotlin's default lazy is synchronized, so concurrent first calls still produce one
        // Retrofit.
        retrofitLazy =
            lazy {
                Retrofit.Builder()
                    .baseUrl(getApiBaseUrl())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.createDefault())
                    .build()
            }

        // Same timeouts and interceptor order as the main builder, with no SSL override in any
        // build.
        val plainHttpClientBuilder =
            OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor())
                .addInterceptor(ParamsInterceptor())
                .addInterceptor(PlatformInterceptor())
        // Sets the shared interceptor again; it is the same object already attached to httpClient.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        plainHttpClientBuilder.addInterceptor(loggingInterceptor)
        plainHttpClient = plainHttpClientBuilder.build()

        ghlPayRetrofitLazy =
            lazy {
                Retrofit.Builder()
                    .baseUrl(getPayBaseUrl())
                    .client(plainHttpClient)
                    .addConverterFactory(GsonConverterFactory.createDefault())
                    .build()
            }

        // A null backendUrl falls back to a fixed local host.
        localRetrofitLazy =
            lazy {
                Retrofit.Builder()
                    .baseUrl(NetworkManager.backendUrl() ?: "http://10.1.150.112:8080/")
                    .client(
                        OkHttpClient.Builder()
                            .connectTimeout(60L, TimeUnit.SECONDS)
                            .writeTimeout(120L, TimeUnit.SECONDS)
                            .readTimeout(120L, TimeUnit.SECONDS)
                            .addInterceptor(ParamsInterceptor())
                            .addInterceptor(
                                getLoggingInterceptor().apply {
                                    // Applies to the shared instance, so it also sets the level
                                    // for httpClient and plainHttpClient.
                                    level = HttpLoggingInterceptor.Level.NONE
                                },
                            )
                            .build(),
                    )
                    .addConverterFactory(GsonConverterFactory.createDefault())
                    .build()
            }
    }

    fun getLoggingInterceptor(): HttpLoggingInterceptor = loggingInterceptor

    fun getRetrofit(): Retrofit = retrofitLazy.value

    /** This configuration, for the service providers that reach it as a shared instance. */
    val shared: NetworkConfig
        get() = this

    /** The API host's Retrofit, the one [getRetrofit] gives. */
    val retrofit: Retrofit
        /**
         * Without this name, the getter's JVM signature would be getRetrofit(), which clashes with
         * the getRetrofit function.
         */
        @JvmName("retrofit") get() = retrofitLazy.value

    /** Base URL for the payment service. */
    fun getPayBaseUrl(): String = NetworkManager.backendUrl() ?:
        if (AppConfig.isDevBuild()) "https://dev.api.vendor.example/" else "https://pay.vendor.example/"

    fun getGhlPayRetrofit(): Retrofit = ghlPayRetrofitLazy.value

    /**
     * Same override rule as getPayBaseUrl; only the release fallback host differs.
     */
    fun getApiBaseUrl(): String = NetworkManager.backendUrl() ?:
        if (AppConfig.isDevBuild()) "https://dev.api.vendor.example/" else "https://api.orders.example/"

    fun cancelAllRequests() {
        // dispatcher.cancelAll cancels both queued and running calls; the local Retrofit's client
        // is not reached.
        httpClient.dispatcher.cancelAll()
        plainHttpClient.dispatcher.cancelAll()
    }
}
