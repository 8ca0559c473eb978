package headers

import android.os.Build
import app.dralarel.api.DralaRelUserManager
import app.network2.NetworkConfig
import com.blankj.utilcode.util.DeviceUtils
import interceptor.ParamsInterceptor
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Requests to the main API base URL go to ParamsInterceptor (the app API's common parameters).
 * All others get the common headers built here.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return if (chain.request().url.toString()
                .contains(NetworkConfig.getApiBaseUrl())
        ) {
            ParamsInterceptor().intercept(chain)
        } else {
            chain.proceed(addCommonHeaders(chain.request()).build())
        }
    }

    /**
     * Every map value must be a String, or the cast in the loop below throws.
     */
    fun addCommonHeaders(original: Request): Request.Builder {
        val builder = original.newBuilder()
        val headers: MutableMap<String, Any> = mutableMapOf(
            "x-user-type" to "merchant",
            "x-appversion" to "3.50.0",
            "x-client-id" to "YOUR_CLIENT_ID",
            "x-client-secret" to "YOUR_CLIENT_SECRET",
            "x-pushtokentype" to "FCM",
            "authentication-type" to "go-id",
            "gojek-service-area" to "1",
            "x-appid" to "com.gojek.resto",
            "x-uniqueid" to "YOUR_UNIQUE_ID",
            "x-deviceos" to "Android ${Build.VERSION.SDK_INT}",
            "x-phonemake" to "Android",
            "x-phonemodel" to DeviceUtils.getManufacturer(),
            "accept" to "Android",
            "content-type" to "application/json;charset=UTF-8",
            "accept-encoding" to "identity",
        )

        // These lookups block the OkHttp call thread. Authorization and restaurantuuid are sent
        // only when non-empty.
        with(DralaRelUserManager) {
            val token = getAccessTokenInBlocking()
            if (token.isNotEmpty()) {
                headers["authorization"] = "Bearer $token"
            }
            val uuid = getUUID()
            if (uuid.isNotEmpty()) {
                headers["restaurantuuid"] = uuid
            }
        }

        headers.forEach {
            // addHeader appends, so a name already on the original request is sent twice rather
            // than replaced.
            builder.addHeader(it.key, it.value as String)
        }
        return builder
    }
}
