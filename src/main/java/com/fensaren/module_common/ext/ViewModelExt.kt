/*
 * Maps API responses to ApiResult values and routes errors. fetch turns exceptions into error
 * results, toApiResult classifies a response, and handleError lets a caller handler act before
 * app-level handling.
 */
package com.fensaren.module_common.ext

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.model.buildError
import com.fensaren.module_common.net.ApiError
import com.fensaren.project_common.net.TokenManager
import app.common.util.ToastUtil
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import http.ErrorFactory

/**
 * This function to determine if the response got error
 */
fun ViewModel.toApiResult(value: Any?): ApiResult<Any?> = when {
    // A model whose success() is false becomes an Error that keeps its errorMsg, its resultCode
    // and the model itself as data.
    value is IBaseModel -> {
        if (value.success()) ApiResult.Success(value)
        else ApiResult.Error(
            ApiError.Unknown,
            value.errorMsg,
            errorCode = value.resultCode,
            data = value
        )
    }

    // Null is checked only after IBaseModel and gives an Error with customCode -1. Any other
    // non-null value passes through as Success.
    value == null -> ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = value)
    else -> ApiResult.Success(value)
}

/**
 * handle api error before check app error
 */
fun ViewModel.handleError(
    showToast: Boolean = true,
    error: ApiResult.Error,
    handleError: (ApiResult.Error) -> Boolean = { false }
) {
    // When the caller's handler returns true, no app-level handling runs. The default handler
    // returns false, so by default the error always falls through to the checks below.
    val handled = handleError(error)
    if (handled) return

    // handle app level error
    when (error.errorType) {
        ApiError.TokenInvalid -> {
            TokenManager.invalidateToken()
        }

        ApiError.HttpError -> {
            if (showToast) ToastUtil.showNetworkError()
        }

        ApiError.TimeOut -> {
            if (showToast) ToastUtil.showNetworkError()
        }

        else -> {
            LogUtils.e(error)
        }
    }
}

/**
 * Runs [api] when the network is available and returns its result as an ApiResult.
 * Any exception but a cancellation, including a missing network, is printed and turned into an
 * error result.
 *
 * @param api Suspend block that sends an HTTP request and returns an ApiResult.
 * @return The ApiResult returned by [api], or an error built from the caught exception.
 */
suspend fun ViewModel.fetch(api: suspend () -> Any?): ApiResult<Any?> {
    return try {
        // When g() returns false, api is never invoked, and the exception raised here goes to the
        // same catch.
        if (!NetworkUtils.isConnected()) {
            throw HttpException(
                ErrorFactory.create(
                    -1,
                    "".toResponseBody(null)
                )
            )
        }
        // The block must return an ApiResult. Any other value, or null, makes this cast throw, and
        // the catch turns that into an error result.
        api() as ApiResult<Any?>
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        e.buildError()
    }
}
