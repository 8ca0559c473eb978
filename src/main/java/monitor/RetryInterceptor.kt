/*
 * Retries a request of the app's API clients (NetworkManager) that failed without an answer: a
 * connection that could not be made is tried again for every method (the server never saw the
 * request), any other I/O failure only for GET and HEAD, whose repeat changes nothing on the
 * server. At most MAX_RETRIES more tries, each after a short pause that grows with the try; a
 * cancelled call is not retried. xid() gives the x-tid (the server's request id) of the latest
 * answer, for the error reports of the repositories.
 */
package monitor

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.ConnectException

class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val idempotent = request.method == "GET" || request.method == "HEAD"
        var retries = 0
        while (true) {
            try {
                val response = chain.proceed(request)
                response.header("x-tid")?.let { lastXid = it }
                return response
            } catch (e: IOException) {
                val retryable = e is ConnectException || idempotent
                if (!retryable || retries >= MAX_RETRIES || chain.call().isCanceled()) throw e
                retries++
                try {
                    Thread.sleep(RETRY_PAUSE_MS * retries)
                } catch (interrupted: InterruptedException) {
                    Thread.currentThread().interrupt()
                    throw e
                }
            }
        }
    }

    companion object {
        private const val MAX_RETRIES = 2
        private const val RETRY_PAUSE_MS = 500L

        @Volatile
        private var lastXid: String? = null

        /** The x-tid header of the latest answer, or null before any answer carried one. */
        @JvmStatic
        fun xid(): String? = lastXid
    }
}
