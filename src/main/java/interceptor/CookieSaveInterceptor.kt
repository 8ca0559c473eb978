/*
 * Saves cookies from login responses: once the request has gone through, if it carried the login
 * marker header, every value of the header named by CookieKeys.setCookieHeader is passed to
 * ShopeeUserUtil.saveCookies.
 */
package interceptor

import app.cookie.CookieKeys
import app.cookie.ShopeeUserUtil
import okhttp3.Interceptor
import okhttp3.Response

class CookieSaveInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Only this exact header value triggers saving, and it runs after proceed so the server's
        // reply is available; all other responses pass through unchanged.
        if (request.header("grab_food_header_type") == "grab_food_header_type_login") {
            response.headers.values(CookieKeys.setCookieHeader).apply {
                ShopeeUserUtil.saveCookies(this.toMutableList())
            }
        }
        return response
    }
}
