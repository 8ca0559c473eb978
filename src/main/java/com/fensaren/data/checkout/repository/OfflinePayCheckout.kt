/*
 * Submits an offline checkout for one payment and returns the server's result model, or an error
 * model built by ApiException when the call throws. Arguments become a request map in which most
 * optional fields are added only when present, so the server sees them absent rather than null.
 * Error handling runs in three phases: a network check before the call, thrown failures with 401
 * handling against shared TokenManager state, and nonzero result codes in a reply. readErrorBody
 * caps how much of an error body goes into the phase 1 report.
 */
package com.fensaren.data.checkout.repository

import reporting.ErrorReporter
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ErrorCodeSets
import com.fensaren.project_common.net.RequestXidException
import com.fensaren.project_common.net.TokenManager
import http.ErrorFactory
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CheckoutRepository.offlinePayCheckout(
    stackTrace: String,
    amount: Long,
    paymentId: String,
    paymentChannel: String,
    currency: String,
    innerCheckoutDataJson: String?,
    innerCheckoutData: Map<String, Any?>?,
    shopId: String,
    isLastCheckout: Boolean,
    accountNo: String,
    deviceId: String?,
    paymentMethod: String,
    tipsAmount: Long? = null,
    isNoTipSelected: Boolean = false,
    commissionFeeAmount: Long? = null,
    commissionFeeName: String? = null,
    edcType: String? = null,
    paymentRecordId: String? = null,
): BaseModel<CheckoutOfflinePayResultModel> {
    val response = try {
        // A missing network is reported as phase 0 and then thrown, so the catch reports it again
        // as phase 1 and returns the converted error.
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
        // The explicit <String, Any?> type lets later lines add Long, Boolean and String values;
        // inner_checkout_data uses the JSON string and falls back to GsonUtils.toJson on the map only when
        // that string is null.
        val params = mutableMapOf<String, Any?>(
            "amount" to amount,
            "payment_id" to paymentId,
            "payment_channel" to paymentChannel,
            "currency" to currency,
            "inner_checkout_data" to (innerCheckoutDataJson ?: GsonUtils.toJson(innerCheckoutData)),
            "shop_id" to shopId,
            "is_last_checkout" to isLastCheckout,
            "device_type" to "tablet",
        )
        // Only one identifier is sent and a non-blank accountNo wins: accountNo "" with deviceId
        // "D7" sends device_id "D7", and both blank send neither.
        if (accountNo.isNotBlank()) {
            params["account_no"] = accountNo
        } else if (deviceId?.isNotBlank() == true) {
            params["device_id"] = deviceId
        }
        if (paymentMethod.isNotBlank()) {
            params["payment_method"] = paymentMethod
        }
        // These are null checks, not value checks: a tipsAmount of 0 is still sent, and an empty
        // commissionFeeName or edcType is sent as an empty string.
        if (tipsAmount != null) {
            params["tips_amount"] = tipsAmount
        }
        // The no-tip flag is sent only for the "sunbay" channel and only as true; other channels
        // never get the key.
        if (paymentChannel == "sunbay" && isNoTipSelected) {
            params["is_no_tip_selected"] = true
        }
        if (commissionFeeAmount != null) {
            params["commission_fee_amount"] = commissionFeeAmount
        }
        if (commissionFeeName != null) {
            params["commission_fee_name"] = commissionFeeName
        }
        if (edcType != null) {
            params["edc_type"] = edcType
        }

        // Unlike the fee name, an empty record id is left out as well as a null one.
        if (!paymentRecordId.isNullOrEmpty()) {
            params["payment_record_id"] = paymentRecordId
        }

        checkoutService.checkout(params)
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        // Classification uses the underlying failure while the wrapper supplies request id and
        // HTTP message; since this branch comes first, a wrapped 401 never touches the token.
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
                if (e.code() == 401) {
                    val tm = TokenManager
                    // Outside the recent-refresh window a 401 always invalidates; inside it, a 401
                    // is ignored while a refresh runs, and otherwise only when the rejected
                    // request's bearer token differs from the current one.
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
                // The request id from the x-tid response header and the error body, capped at 8
                // KB, feed only the phase 1 report.
                xid = e.response()?.headers()?.get("x-tid")
                httpMsg = e.readErrorBody()
            }
        }
        // The converted model is what the caller receives, and its code and message are also
        // copied into the report.
        val apiException = ApiException.from(e)
        val result = apiException.toResponse<CheckoutOfflinePayResultModel>()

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

    // Nonzero codes are reported as phase 2 and still returned, so callers must check the code
    // themselves; codes in ErrorCodeSets.ignoredCodes() are reported with low visibility.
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
        // use closes the source whether the read succeeds or throws, and any exception makes the
        // helper return null.
        src.use {
            val buf = Buffer()
            val len = response()?.errorBody()?.contentLength() ?: 0L
            // With a known length the read stops at that length or 8192, whichever is smaller;
            // e.g. 500 reads 500 and 10000 reads 8192.
            val limit = if (len >= 0) minOf(MAX_ERROR_BODY_BYTES, len) else MAX_ERROR_BODY_BYTES
            it.read(buf, limit)
            buf.readUtf8()
        }
    } catch (_: Exception) {
        null
    }
}
