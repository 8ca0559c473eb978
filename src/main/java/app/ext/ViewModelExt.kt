/*
 * Gives ViewModels a request wrapper and a default error handler: safeRequest turns an offline
 * device or a thrown exception into an ApiResult error, and handleError reacts to such an error by
 * its type unless the caller's filter claims it first.
 */
package app.ext

import androidx.lifecycle.ViewModel
import app.common.util.ToastUtil
import com.fensaren.project_common.net.TokenManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.buildError
import com.fensaren.module_common.net.ApiError
import http.ErrorFactory
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 默认错误处理；[handleError] 返回 true 表示错误已自行处理
 */
fun ViewModel.handleError(
    showError: Boolean = true,
    error: ApiResult.Error,
    handleError: (ApiResult.Error) -> Boolean = UnhandledErrorFilter()
) {
    // A filter that returns true means the caller has handled the error, so no toast, token
    // invalidation or log happens.
    if (handleError(error)) {
        return
    }
    when (error.errorType) {
        ApiError.HttpError -> {
            if (showError) {
                ToastUtil.showNetworkError()
            }
        }

        ApiError.TimeOut -> {
            if (showError) {
                ToastUtil.showNetworkError()
            }
        }

        // Unlike the toast branches, the token is invalidated whether or not showError is set.
        ApiError.TokenInvalid -> {
            TokenManager.invalidateToken()
        }

        else -> {
            LogUtils.e(error)
        }
    }
}

/**
 * 安全请求：无网络或请求异常时返回错误结果
 */
suspend fun <T> ViewModel.safeRequest(call: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        // When offline, call never runs; the thrown exception falls to the generic catch below and
        // comes back as an error result.
        if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
        call()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so coroutine cancellation still propagates rather than becoming
        // an error result.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        // Any other Exception from call ends up as an error result instead of being thrown.
        e.buildError()
    }
}
