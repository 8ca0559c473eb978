/*
 * Network interceptor that copies the x-tid header, the status code and, on failure, part of the
 * error body onto the request's GattSession tag if the request carries one; the response is always
 * returned unchanged.
 */
package com.fensaren.project_common.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Records the x-tid, the status code and, on failure, the error body into the request's GattSession tag.
 */
class ResponseTraceInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.request.tag(GattSession::class.java)?.let { trace ->
            trace.traceId = response.header("x-tid")
            trace.statusCode = response.code
            if (!response.isSuccessful) {
                trace.errorBody = runCatching {
                    // peekBody copies at most 8192 bytes without consuming the body, so the caller
                    // can still read it. A read failure leaves errorBody null, and a successful
                    // response leaves any earlier errorBody in place.
                    response.peekBody(8 * 1024).string()
                }.getOrNull()
            }
        }
        return response
    }
}
