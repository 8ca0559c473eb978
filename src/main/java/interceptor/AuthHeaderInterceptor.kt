/*
 * Adds the signed-in user's token, as "Authorization: Bearer <token>", to every request of the
 * app's API clients (NetworkManager). The token is the one TokenManager reads from the cache
 * ("user_token"); with none stored, or when the request already names its own Authorization
 * header, the request goes out unchanged.
 */
package interceptor

import com.fensaren.project_common.net.TokenManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        val token = TokenManager.getToken()
        if (token.isEmpty()) {
            return chain.proceed(request)
        }
        // NetSource compares this header with the current token on a 401, so the value must stay
        // exactly "Bearer " followed by the token.
        return chain.proceed(
            request.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        )
    }
}
