/*
 * Builds two OkHttp clients with the same timeouts and interceptor chain, each wrapped by a lazily
 * created Gson Retrofit instance. One client targets the API host and the other the GHL pay host,
 * and both switch to the CN host when CountryCodeProvider reports China. The logging interceptor
 * is added after the network interceptor, but it is still an application interceptor, so it runs
 * after RetryInterceptor. ResponseTraceInterceptor runs closest to the network. cancelAllRequests
 * cancels the calls on both clients' dispatchers and reports the counts before and after.
 */
package com.fensaren.project_common.net

import android.util.Log
import config.HostConfig
import interceptor.AuthHeaderInterceptor
import interceptor.ParamsInterceptor
import reporting.ErrorReporter
import monitor.RetryInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import region.CountryCodeProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkManager {

    // 超过 3000 字符的日志分段输出
    private val logger = HttpLoggingInterceptor.Logger { message ->
        if (message.isEmpty()) return@Logger
        // Empty messages are dropped above. Long messages are logged in 3000-character slices: a
        // 7000-character message logs as 0–3000, 3000–6000 and 6000–7000, and the last slice holds
        // the remainder.
        if (message.length > 3000) {
            var start = 0
            while (start < message.length) {
                val end = minOf(start + 3000, message.length)
                Log.i("OkHttp", message.substring(start, end))
                start = end
            }
        } else {
            Log.i("OkHttp", message)
        }
    }

    private val loggingInterceptor = HttpLoggingInterceptor(logger).apply {
        // At level NONE the interceptor passes nothing to the logger, so the slicing above only
        // takes effect if this level is raised.
        level = HttpLoggingInterceptor.Level.NONE
    }

    // OkHttp 客户端
    val retrofitClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .addInterceptor(BackendRedirectInterceptor())
        .addInterceptor(ParamsInterceptor())
        // header 加字段
        .addInterceptor(AuthHeaderInterceptor())
        // 重试
        .addInterceptor(RetryInterceptor())
        // 记录 x-tid、状态码和失败时的响应体
        .addNetworkInterceptor(ResponseTraceInterceptor())
        // 日志拦截器（debug意义更大）
        .addInterceptor(loggingInterceptor).apply {
            // The region is checked once, when the client is built. In China the client uses
            // SslSupport's socket factory, trust manager and hostname verifier in place of the
            // platform defaults.
            if (CountryCodeProvider.isChina()) {
                sslSocketFactory(SslSupport.sslSocketFactory(), SslSupport.trustManager())
                hostnameVerifier(SslSupport.hostnameVerifier())
            }
        }.build()

    // Retrofit 实例
    val apiRetrofit: Retrofit by lazy {
        // The base URL is read on first access and then stays fixed for this instance, so a later
        // region change does not move it.
        Retrofit.Builder().baseUrl(apiBaseUrl()).client(retrofitClient)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    // OkHttp 客户端
    val ghlPayClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .addInterceptor(ParamsInterceptor())
        // header 加字段
        .addInterceptor(AuthHeaderInterceptor())
        // 重试
        .addInterceptor(RetryInterceptor())
        // 记录 x-tid、状态码和失败时的响应体
        .addNetworkInterceptor(ResponseTraceInterceptor())
        // 日志拦截器（debug意义更大）
        .addInterceptor(loggingInterceptor).apply {
            // This is the same region check as for retrofitClient, so both clients share one TLS
            // setup.
            if (CountryCodeProvider.isChina()) {
                sslSocketFactory(SslSupport.sslSocketFactory(), SslSupport.trustManager())
                hostnameVerifier(SslSupport.hostnameVerifier())
            }
        }.build()

    // Retrofit 实例
    val ghlPayRetrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(ghlPayBaseUrl()).client(ghlPayClient)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    /**
     * The one setting that points every base URL at another server: the system property
     * "calrilio.backend.url" (set by the backend stand-in, stubs.backend.BackendStandIn, for runs
     * and tests on this machine). Unset, the hosts below apply.
     */
    fun backendUrl(): String? = System.getProperty("calrilio.backend.url")?.takeIf { it.isNotBlank() }

    /**
     * Picks the host by region on every call, so its result can differ from the base URL already
     * fixed inside apiRetrofit.
     */
    fun apiBaseUrl(): String {
        backendUrl()?.let { return it }
        if (CountryCodeProvider.isChina()) {
            return "https://${HostConfig.CN_HOST}/"
        }
        return "https://${HostConfig.API_HOST}/"
    }

    /**
     * In China this returns the same CN host as apiBaseUrl, so both Retrofit instances point at
     * one host there.
     */
    fun ghlPayBaseUrl(): String {
        backendUrl()?.let { return it }
        if (CountryCodeProvider.isChina()) {
            return "https://${HostConfig.CN_HOST}/"
        }
        return "https://${HostConfig.RENNOFEN_HOST}/"
    }

    /**
     * Reports one step of a network flow (e.g. "account_login_start") with the calls then running
     * and queued on both clients.
     */
    fun log(event: String) {
        ErrorReporter.report(
            event = "NetState",
            data = mapOf(
                "event" to event,
                "retrofitRunningCalls" to retrofitClient.dispatcher.runningCallsCount(),
                "retrofitQueuedCalls" to retrofitClient.dispatcher.queuedCallsCount(),
                "ghlPayRunningCalls" to ghlPayClient.dispatcher.runningCallsCount(),
                "ghlPayQueuedCalls" to ghlPayClient.dispatcher.queuedCallsCount(),
                "threadName" to Thread.currentThread().name
            )
        )
    }

    fun cancelAllRequests(reason: String) {
        val beforeMs = System.currentTimeMillis()
        // The dispatchers are captured once, so the second report reads its counts from the very
        // same objects.
        val beforeRetrofit = retrofitClient.dispatcher
        val beforeGhl = ghlPayClient.dispatcher
        // Both reports pass flush = true. This first report also records the caller's stack,
        // skipping two frames, to show what triggered the cancel.
        ErrorReporter.report(
            event = "NetCancelAll",
            data = mapOf(
                "reason" to reason,
                "retrofitRunningCalls" to beforeRetrofit.runningCallsCount(),
                "retrofitQueuedCalls" to beforeRetrofit.queuedCallsCount(),
                "ghlPayRunningCalls" to beforeGhl.runningCallsCount(),
                "ghlPayQueuedCalls" to beforeGhl.queuedCallsCount(),
                "callStack" to ErrorReporter.stackTrace(skip = 2),
                "threadName" to Thread.currentThread().name
            ),
            upload = true
        )
        // cancelAll cancels both queued and running calls, but a canceled call stays in the
        // dispatcher's counts until it finishes, so the counts reported afterwards need not be
        // zero.
        retrofitClient.dispatcher.cancelAll()
        ghlPayClient.dispatcher.cancelAll()
        // The elapsed time is measured from beforeMs, so it covers the first report as well as
        // both cancelAll calls.
        ErrorReporter.report(
            event = "NetCancelAll",
            data = mapOf(
                "reason" to reason,
                "retrofitRunningCallsAfter" to beforeRetrofit.runningCallsCount(),
                "retrofitQueuedCallsAfter" to beforeRetrofit.queuedCallsCount(),
                "ghlPayRunningCallsAfter" to beforeGhl.runningCallsCount(),
                "ghlPayQueuedCallsAfter" to beforeGhl.queuedCallsCount(),
                "cancelElapsedMs" to (System.currentTimeMillis() - beforeMs),
                "threadName" to Thread.currentThread().name
            ),
            upload = true
        )
    }
}
