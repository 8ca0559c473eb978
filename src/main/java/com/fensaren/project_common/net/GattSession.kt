/*
 * What ResponseTraceInterceptor records about one request's answer, for a request that carries an
 * instance as its tag (Request.Builder.tag(GattSession::class.java, GattSession())): the server's
 * request id (x-tid), the HTTP status and, on failure, the start of the error body.
 */
package com.fensaren.project_common.net

class GattSession {
    @Volatile
    var traceId: String? = null

    @Volatile
    var statusCode: Int? = null

    @Volatile
    var errorBody: String? = null
}
