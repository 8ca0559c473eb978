/*
 * Wraps each suspend API call so that failures come back as a BaseModel instead of being thrown.
 * apiErrorHandler checks connectivity first and throws when NetworkUtils.isConnected() is false, so the
 * offline case goes through the same catch path as other failures. Results with a nonzero code are
 * reported as phase 2, exceptions as phase 1 and the offline message as phase 0, all under the
 * "apiError" event. In the catch path, a RequestXidException is unwrapped to its cause, a 401 may
 * invalidate the token through TokenManager, and ApiException.fromThrowable builds the model that
 * is returned.
 */
package com.fensaren.project_common.net

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.request.base.BaseModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import reporting.ErrorReporter
import retrofit2.HttpException
import http.ErrorFactory

/**
 * Network request unified exception handling
 */
suspend fun apiErrorHandler(
    stackTrace: String,
    call: suspend CoroutineScope.() -> BaseModel<*>,
): BaseModel<*> {
    try {
        if (!NetworkUtils.isConnected()) {
            "Network disconnect".logError(phase = 0, stackTrace = stackTrace)
            throw HttpException(
                ErrorFactory.create(
                    -1,
                    "".toResponseBody(null)
                )
            )
        }

        // coroutineScope rethrows a failure from any child started by call, so that failure is
        // caught below.
        val result = coroutineScope { call() }

        // Code 0 means success. A nonzero result is still returned; its report is not uploaded
        // when the code is in nonReportedCodes.
        if (result.code != 0) {
            val ignore = ErrorCodeSets.nonReportedCodes().contains(result.code)
            result.logError(phase = 2, stackTrace = stackTrace, ignore = ignore)
        }
        return result
    } catch (e: Throwable) {
        currentCoroutineContext().ensureActive()
        // The wrapper's cause is what gets classified. A wrapped SocketTimeoutException becomes
        // TimeOut rather than Unknown.
        val requestXidEx = e as? RequestXidException
        val throwable = requestXidEx?.cause ?: e
        val (xid, httpMsg) = when {
            requestXidEx != null -> requestXidEx.requestXid to requestXidEx.httpMsg
            throwable is HttpException -> {
                // Outside the isRecentlyRefreshed window, any 401 invalidates the token. Inside
                // it, the 401 is only logged while refreshing. Otherwise the token is invalidated
                // only if the request's bearer token matches the current one, so a request sent
                // with an old token cannot discard a new token.
                if (throwable.code() == 401) {
                    val tokenManager = TokenManager
                    if (tokenManager.isRecentlyRefreshed()) {
                        if (tokenManager.isRefreshing()) {
                            "PIN登录进行中收到旧请求的401，已忽略"
                                .logException(stackTrace = stackTrace)
                        } else {
                            // A missing header gives null. Null never equals the current token, so
                            // that 401 is ignored.
                            val token = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            if (token != tokenManager.getToken()) {
                                "宽限期内收到旧请求的401，已忽略"
                                    .logException(stackTrace = stackTrace)
                            } else tokenManager.invalidateToken()
                        }
                    } else {
                        tokenManager.invalidateToken()
                    }
                }
                throwable.response()?.headers()?.get("x-tid") to readErrorBody(throwable)
            }
            else -> null to null
        }
        val x = ApiException.fromThrowable(throwable)
        val model = x.toResponse<Unit>()
        // e.code is the wrapper's httpCode, else the HTTP status, else an empty string.
        val errorMap: Map<String, Any?> = mapOf(
            "phase" to 1,
            "exception" to throwable.javaClass.simpleName,
            "e.code" to (requestXidEx?.httpCode ?: (throwable as? HttpException)?.code() ?: ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to x.type.name,
            "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
            "xid" to xid,
            "stackTrace" to stackTrace
        )

        errorMap.logError()
        return model
    }
}

private fun Any?.logError(phase: Int? = 0, stackTrace: String, ignore: Boolean = false) {
    when (this) {
        is BaseModel<*> -> {
            val errorMap: Map<String, Any?> = mapOf(
                "phase" to phase,
                "code" to this.code,
                "msg" to this.msg,
                "reason" to this.reason,
                "data" to this.data,
                "xid" to this.xid,
                "stackTrace" to stackTrace
            )
            errorMap.logError(ignore)
        }
        else -> {
            val errorMap: Map<String, Any?> = mapOf(
                "phase" to phase,
                "msg" to this,
                "stackTrace" to stackTrace
            )
            errorMap.logError(ignore)
        }
    }
}

/**
 * With ignore set, the event is still logged, just not uploaded.
 */
private fun Map<String, Any?>.logError(ignore: Boolean = false) {
    ErrorReporter.report("apiError", this, upload = !ignore)
}

/**
 * Logged under "Exception", separately from the apiError reports.
 */
private fun Any?.logException(stackTrace: String) {
    val errorMap: Map<String, Any?> = mapOf(
        "msg" to this,
        "stackTrack" to stackTrace
    )
    ErrorReporter.report("Exception", errorMap)
}

/**
 * Returns null when there is no error body or when reading throws.
 */
private fun readErrorBody(e: HttpException): String? {
    return try {
        val body = e.response()?.errorBody() ?: return null
        body.source().use { src ->
            val buf = Buffer()
            val contentLength = body.contentLength()
            // A known length of 120 reads at most 120 bytes. An unknown length (-1) reads at most
            // 8192. A single read may return fewer bytes.
            val max = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
            src.read(buf, max)
            buf.readUtf8()
        }
    } catch (_: Exception) {
        null
    }
}
