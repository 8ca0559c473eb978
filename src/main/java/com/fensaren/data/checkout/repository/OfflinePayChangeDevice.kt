/*
 * Sends a change-device request for an existing pre-checkout payment and returns the server's
 * model, or an error model built by ApiException when the call throws. Failures are reported in
 * three phases: phase 0 when the network check fails before any call, phase 1 for any throwable
 * from the try block, and phase 2 when the server answers with a nonzero code. On a 401 the code
 * reads and may invalidate shared TokenManager state, so the outcome depends on refresh timing and
 * on which token the failed request carried. readErrorBody only serves the catch path.
 */
package com.fensaren.data.checkout.repository

import reporting.ErrorReporter
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ErrorCodeSets
import com.fensaren.project_common.net.RequestXidException
import com.fensaren.project_common.net.TokenManager
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import retrofit2.HttpException
import http.ErrorFactory

suspend fun CheckoutRepository.offlinePayChangeDevice(
    stackTrace: String,
    preCheckoutModel: PreCheckoutModel,
    paymentChannel: String,
    currency: String,
    shopId: String,
): BaseModel<Any> {
    // The try is an expression: on success response holds the API model, while every throwable
    // leaves through the return in the catch, so code after it only sees server replies.
    val response = try {
        // When NetworkUtils.isConnected() returns false, phase 0 is reported and then a throw follows, so
        // the catch also reports phase 1 for the same attempt.
        if (!NetworkUtils.isConnected()) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                upload = true
            )
            throw HttpException(
                ErrorFactory.create(
                    -1,
                    "".toResponseBody(null)
                )
            )
        }
        val params = mutableMapOf(
            "payment_id" to preCheckoutModel.preCheckoutRecordId,
            "payment_channel" to paymentChannel,
            "currency" to currency,
            "shop_id" to shopId,
        )
        checkoutService.changeDevice(params)
    } catch (t: Throwable) {
        // The wrapper's cause is what gets classified, while the request id and HTTP message come
        // from the wrapper itself; because this branch is checked first, a wrapped 401 skips the
        // token handling.
        val reqEx = t as? RequestXidException
        val e: Throwable = reqEx?.cause ?: t  // unwrap the original cause
        var xid: String? = null
        var httpMsg: String? = null
        when {
            reqEx != null -> {
                xid = reqEx.requestXid
                httpMsg = reqEx.httpMsg
            }
            e is HttpException -> {
                // A 401 invalidates the token only when the current token can be at fault: no
                // recent refresh, or the rejected request carried the token TokenManager now
                // holds; during a refresh, or with an older token, it is only reported.
                if (e.code() == 401) {
                    val tm = TokenManager
                    if (!tm.isRecentlyRefreshed()) {
                        tm.invalidateToken()
                    } else if (tm.isRefreshing()) {
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        // Header "Bearer abc" gives "abc", which is compared with the current
                        // token.
                        val reqToken = e.response()?.raw()
                            ?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (reqToken == tm.getToken()) {
                            tm.invalidateToken()
                        } else {
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                )
                            )
                        }
                    }
                }
                xid = e.response()?.headers()?.get("x-tid")
                httpMsg = e.readErrorBody()
            }
        }
        val apiException = ApiException.from(e)
        val result = apiException.toResponse<Any>()

        // "e.code" prefers the wrapper's HTTP code, then the HttpException's code, and is an empty
        // string otherwise.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (reqEx?.httpCode ?: if (e is HttpException) e.code() else ""),
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to xid,
                "stackTrace" to stackTrace,
            ),
            upload = true
        )

        return result
    }
    // Code 0 is success; any other code is reported as phase 2, highly visible unless listed in
    // ErrorCodeSets.ignoredCodes(), and still returned unchanged.
    val failed = response.code != 0
    if (failed) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to response.xid,
                "stackTrace" to stackTrace,
            ),
            upload = failed && response.code !in ErrorCodeSets.ignoredCodes()
        )
    }
    return response
}

private const val MAX_ERROR_BODY_BYTES = 8192L

/**
 * Reads the HTTP error response body, at most 8 KB.
 * Returns null when there is no body or it can't be read.
 */
private fun HttpException.readErrorBody(): String? {
    return try {
        val src = response()?.errorBody()?.source() ?: return null
        src.use {
            val buf = Buffer()
            val len = response()?.errorBody()?.contentLength() ?: 0L
            // A negative content length means unknown size, so the cap applies: length 300 reads
            // 300 bytes, 20000 reads 8192, -1 reads up to 8192.
            val limit = if (len >= 0) minOf(MAX_ERROR_BODY_BYTES, len) else MAX_ERROR_BODY_BYTES
            it.read(buf, limit)
            buf.readUtf8()
        }
    } catch (_: Exception) {
        null
    }
}
