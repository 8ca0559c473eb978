package http

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * Builds the error [Response] that repositories wrap in an HttpException when a request is not
 * sent at all, for example with no network (code -1), so it takes the same error path as a failed
 * request.
 */
object ErrorFactory {
    /**
     * OkHttp takes no negative status, so a code below 0 (no HTTP status) is given as 0; any
     * status outside 200..299 makes an error response.
     */
    fun create(code: Int, body: ResponseBody?): Response<Any> {
        val rawResponse = okhttp3.Response.Builder()
            .code(if (code < 0) 0 else code)
            .message("Response.error()")
            .protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://localhost/").build())
            .build()
        return Response.error(body ?: "".toResponseBody(null), rawResponse)
    }
}
