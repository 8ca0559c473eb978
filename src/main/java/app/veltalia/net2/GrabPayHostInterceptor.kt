/*
 * Changes the host of requests marked as login or logout from the Grab API host to the GrabPay
 * host, then passes them on. All other requests go through unchanged.
 */
package app.veltalia.net2

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class GrabPayHostInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()
        // Login and logout requests are sent to the GrabPay host
        if (request.header("grab_food_header_type") == "grab_food_header_type_login"
            || request.header("grab_food_header_type") == "grab_food_header_type_log_out"
        ) {
            // Only URLs that contain this exact prefix are changed; any other URL stays as it is.
            val url = request.url.toString().replace("https://api.grab.com/", "https://api.grabpay.com/")
            // If the rewritten string does not parse as a URL, the original request proceeds
            // untouched.
            request = request.newBuilder().url(url.toHttpUrlOrNull() ?: return chain.proceed(request)).build()
        }
        return chain.proceed(request)
    }
}
