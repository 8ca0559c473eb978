/*
 * Wraps the upload-business-data call on shiftApi so the caller always gets a BaseModel back
 * instead of an exception. A network check on NetworkUtils.isConnected() reports phase 0 and throws into the
 * same catch block the API call uses. That catch unwraps RequestXidException or HttpException to
 * get the request id and error body text, and lets TokenManager decide whether a 401 invalidates
 * the token. It then converts the error with ApiException.from(...).toResponse() and reports phase
 * 1. A call that succeeds but carries a nonzero code is reported as phase 2 and still returned.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ErrorCodeSets
import com.fensaren.project_common.net.RequestXidException
import com.fensaren.project_common.net.TokenManager
import http.ErrorFactory
import okhttp3.ResponseBody.Companion.toResponseBody
import reporting.ErrorReporter
import retrofit2.HttpException

/**
 * Private and inline, so each call site gets its own copy; stackTrace is only forwarded to
 * ErrorReporter and never parsed.
 */
private suspend inline fun ChangeScheduleRepository.uploadBusinessDataWithErrorHandling(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<Any> {
    // Assigned only on the success path; the catch block always returns, so model is definitely
    // set by the time the phase-2 check runs.
    val model: BaseModel<Any>
    try {
        // 先检测网络
        if (!NetworkUtils.isConnected()) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            // 直接传递网络异常
            throw HttpException(ErrorFactory.create(-1, "".toResponseBody()))
        }

        model = shiftApi.uploadBusinessData(params)
    } catch (err: Throwable) {
        // 分离异常
        val baseErr: Throwable
        val xid: String?
        val httpMsg: String?

        if (err is RequestXidException) {
            // The wrapper carries the request id and body text itself, so its cause, when present,
            // is what gets classified and reported.
            baseErr = err.cause ?: err
            xid = err.requestXid
            httpMsg = err.httpMsg
        } else if (err is HttpException) {
            baseErr = err

            // 处理认证
            if (err.code() == 401) {
                val error401Strategy = TokenManager.instance
                val isRecentlyRefreshed = error401Strategy.isRecentlyRefreshed()

                // A 401 has three outcomes: outside the grace period the token is invalidated,
                // during a refresh it is ignored, otherwise the token the failed request sent is
                // compared with the current one.
                if (!isRecentlyRefreshed) {
                    // 宽限期后收到 401 — token 确实已失效
                    error401Strategy.invalidateToken()
                } else if (error401Strategy.isRefreshing()) {
                    // PIN 正在登录中, 视为旧请求的 401 — 忽略
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // 核查当前 token 是否已变 (旧 token ≠ 当前 token → 旧请求的 401)
                    val staleToken = err.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = error401Strategy.getToken()
                    // If the failed request had no Authorization header, staleToken is null, so
                    // the 401 is ignored unless getToken() also returns null.
                    if (staleToken != currentToken) {
                        // 旧 token 的 401, 已是新 token → 忽略
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // staleToken == currentToken → token 确实无效
                        error401Strategy.invalidateToken()
                    }
                }
            }

            // Request id is read from the x-tid response header and is null when the header or
            // response is missing.
            xid = err.response()?.headers()?.get("x-tid")
            // Any exception while reading the body yields null rather than escaping the catch
            // block.
            httpMsg = try {
                err.response()?.errorBody()?.source()?.use {
                    val buffer = okio.Buffer()
                    val contentLength = err.response()?.errorBody()?.contentLength() ?: 0L
                    // Caps the read at 8192 bytes: contentLength 300 reads up to 300, 20000 reads
                    // 8192, and -1 (unknown length) also reads 8192; one read call may return
                    // fewer bytes.
                    val maxRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    it.read(buffer, maxRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) { null }
        } else {
            baseErr = err
            xid = null
            httpMsg = null
        }

        // Classification uses baseErr, so for a RequestXidException the wrapped cause decides the
        // type, code and msg.
        val e = ApiException.from(baseErr)
        // In the phase-1 report, e.code prefers the wrapper's httpCode, then the HTTP status, and
        // otherwise an empty string.
        val response: BaseModel<Any> = e.toResponse()

        // 详细记录异常信息
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to (baseErr::class.java.simpleName),
                "e.code" to ((err as? RequestXidException)?.httpCode ?: if (baseErr is HttpException) baseErr.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to e.type.name,
                "cause" to (baseErr.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to xid,
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // The error path ends here, so the phase-2 check never sees a converted error.
        return response
    }

    // Code 0 counts as success; any other code is reported, but the model is returned unchanged.
    if (model.code != 0) {
        // viaFactorization is false only for codes listed in ErrorCodeSets.codes(), so listed
        // codes are still reported, just with that flag off.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to model.xid,
                "stackTrace" to stackTrace
            ),
            upload = !ErrorCodeSets.codes().contains(model.code)
        )
    }

    return model
}
