/*
 * Provides a single lazily built Retrofit instance for this network module. The first read of
 * retrofit creates an OkHttp client with fixed timeouts and an interceptor chain, and every later
 * read returns that same instance.
 */
package app.veltalia.net

import app.format.AppConfig
import app.veltalia.net2.VeltaLiaCommonParamsInterceptor
import app.veltalia.net2.GrabPayHostInterceptor
import app.log.PlatformInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import app.net.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {


    @JvmStatic
    val loggingInterceptor = HttpLoggingInterceptor()

    private val retrofitLazy = lazy {

        // OkHttp runs the interceptors in the order they are added, so the logging interceptor,
        // being last, sees each request after the host, common-parameter and platform interceptors
        // have changed it. Retrofit tries converter factories in order too, so
        // JsonConverterFactory gets the first chance at each type before Gson.
        Retrofit.Builder()
            .baseUrl("https://api.grab.com/")
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(GrabPayHostInterceptor())
                    .addInterceptor(VeltaLiaCommonParamsInterceptor())
                    .addInterceptor(PlatformInterceptor("grab_food"))
                    .addInterceptor(loggingInterceptor.apply {
                        // The level is set only when retrofit is first read: dev builds then log
                        // full bodies and all other builds log nothing.
                        level =
                            if (AppConfig.isDevBuild()) {
                                HttpLoggingInterceptor.Level.BODY
                            } else {
                                HttpLoggingInterceptor.Level.NONE
                            }
                    })
                    .build()
            )
            .addConverterFactory(JsonConverterFactory())
            .addConverterFactory(GsonConverterFactory.createDefault())
            .build()
    }
    val retrofit: Retrofit get() = retrofitLazy.value

}
