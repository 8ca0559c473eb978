/*
 * Fetches cash drawer operate records through shiftApi and turns every outcome into a BaseModel
 * holding a BaseListModel of records, never rethrowing. Control runs from a network pre-check
 * (phase 0 report) to the API call. Any throwable lands in a single catch block that separates
 * wrapper, HTTP and other errors, applies the 401 token rules through the shared
 * TokenManager.instance, converts the error with ApiException and reports phase 1. Successful
 * responses with a nonzero code get a phase 2 report and are returned as they are.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ErrorCodeSets
import com.fensaren.project_common.net.RequestXidException
import com.fensaren.project_common.net.TokenManager
import okhttp3.ResponseBody.Companion.toResponseBody
import reporting.ErrorReporter
import http.ErrorFactory
import retrofit2.HttpException

private suspend inline fun ChangeScheduleRepository.queryCashDrawerOperateRecordsWithErrorHandling(
    stackTrace: String,
    request: CashDrawerOperateRecodeRequestModel
): BaseModel<BaseListModel<CashDrawerOperateRecodeModel>> {
    // Only set when the API call returns; every throwable leads to an early return, so the phase-2
    // check always sees a real server response.
    val model: BaseModel<BaseListModel<CashDrawerOperateRecodeModel>>
    try {
        // 先检测网络
        if (!NetworkUtils.isConnected()) {
            // Phase 0 is reported before the throw, so an offline call produces both a phase 0 and
            // a phase 1 report.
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

        model = shiftApi.queryCashDrawerOperateRecords(request)
    } catch (err: Throwable) {
        // 分离异常
        val baseErr: Throwable
        val xid: String?
        val httpMsg: String?

        if (err is RequestXidException) {
            // When the wrapper has no cause, the wrapper itself is classified.
            baseErr = err.cause ?: err
            xid = err.requestXid
            httpMsg = err.httpMsg
        } else if (err is HttpException) {
            baseErr = err

            // 处理认证
            if (err.code() == 401) {
                val error401Strategy = TokenManager.instance
                val isRecentlyRefreshed = error401Strategy.isRecentlyRefreshed()

                // Not recently refreshed means the 401 is trusted and the token is dropped.
                if (!isRecentlyRefreshed) {
                    error401Strategy.invalidateToken()
                } else if (error401Strategy.isRefreshing()) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // Strips the Bearer prefix from the header the failed request actually sent,
                    // so it can be compared directly with TokenManager's current token.
                    val staleToken = err.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = error401Strategy.getToken()
                    // Different tokens mean the 401 answered an old token; a request with no
                    // Authorization header gives null here and is ignored unless getToken() is
                    // also null.
                    if (staleToken != currentToken) {
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The token that was rejected is still the current one, so it is
                        // invalidated.
                        error401Strategy.invalidateToken()
                    }
                }
            }

            // Request id comes from the x-tid header and is null when absent.
            xid = err.response()?.headers()?.get("x-tid")
            httpMsg = try {
                err.response()?.errorBody()?.source()?.use {
                    val buffer = okio.Buffer()
                    val contentLength = err.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes: a 500-byte body reads up to 500, a 50000-byte body
                    // reads 8192, and an unknown length (-1) reads 8192.
                    val maxRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    it.read(buffer, maxRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) { null }
        } else {
            // Any other throwable carries no request id or body text here.
            baseErr = err
            xid = null
            httpMsg = null
        }

        val e = ApiException.from(baseErr)
        // The converted response's code and msg are what the phase-1 report logs and what the
        // caller receives.
        val response: BaseModel<BaseListModel<CashDrawerOperateRecodeModel>> = e.toResponse()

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
        // Returning here skips the phase-2 check for every error.
        return response
    }

    if (model.code != 0) {
        // viaFactorization is turned off only for codes found in ErrorCodeSets.codes(); every
        // nonzero code is still reported.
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
