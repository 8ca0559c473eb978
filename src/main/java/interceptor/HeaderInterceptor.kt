/*
 * Adds headers to outgoing requests. API calls go to ParamsInterceptor, and all other URLs get
 * browser-like headers plus a cookie header built from the stored session values in
 * ShopeeUserUtil.
 */
package interceptor

import app.cookie.ShopeeUserUtil
import app.network2.NetworkConfig
import app.utils.DateTimeUtils
import com.blankj.utilcode.util.AppUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.toString()

        return if (url.startsWith(NetworkConfig.getApiBaseUrl().replace("http://", "https://"))) {
            ParamsInterceptor().intercept(chain)
        } else {
            val resourceUrl = if (AppUtils.getAppPackageName().contains("com.calrilio.id")) {
                url.replace("com.my", "co.id")
            } else {
                url
            }

            val request = buildHeaders(chain.request())
                .url(resourceUrl)
                .build()
            chain.proceed(request)
        }
    }

    /**
     * Uses addHeader, so headers already on the original request are kept alongside these. A new
     * request id is generated on every call.
     */
    fun buildHeaders(original: Request): Request.Builder {
        val builder = original.newBuilder()
        // 添加请求头
        val headers = mapOf(
            "accept" to "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9",
            "accept-encoding" to "identity",
            "accept-language" to "en,zh-CN;q=0.9,zh;q=0.8",
            "content-type" to "application/json",
            "user-agent" to "Mozilla/5.0 (android 6.0; Build 118)",
            "x-device-id" to DateTimeUtils.getXDeviceId(),
            "x-request-id" to DateTimeUtils.generateUuid(),
            "x-app-type" to "2"
        )

        headers.forEach { (key, value) ->
            builder.addHeader(key, value)
        }

        val cookie = StringBuilder().apply {
            //登录带上cookie
            val cookies = ShopeeUserUtil.getCookies()
            cookies.forEachIndexed { index, cookie ->
                append(cookie.split(";")[0])
                if (index != cookies.size - 1) {
                    append("; ")
                }
            }
            val storeId = ShopeeUserUtil.getStoreId()
            // A store id of -1 means there is no store. Otherwise it is sent both as the store-id
            // header and as two cookie entries.
            if (storeId != -1) {
                builder.addHeader("store-id", storeId.toString())
                append("; ")
                append("current_storeid=$storeId")
                append("; ")
                append("shopee_tob_entity_id=$storeId")
            }

            val token = ShopeeUserUtil.getToken()
            if (token.isNotEmpty()) {
                append("; ")
                append("shopee_tob_token=$token")
            }
            val userId = ShopeeUserUtil.getUserId()
            if (userId.isNotEmpty()) {
                append("; ")
                append("userid=$userId")
            }
        }.toString()
        // The cookie header is added on every call, even when no session values exist and the
        // string is empty.
        builder.addHeader("cookie", cookie)
        return builder
    }
}
