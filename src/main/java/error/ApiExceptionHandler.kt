/*
 * Reacts to a failed API call by its error type. An invalid token invalidates the stored token,
 * HTTP and timeout errors can show a network-error toast, and any other type is only logged.
 */
package error

import app.common.util.ToastUtil
import com.fensaren.project_common.net.TokenManager
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_common.net.ApiException

object ApiExceptionHandler {

    /**
     * showToast affects only the HTTP and timeout cases; token invalidation and logging happen
     * either way.
     */
    fun handleApiError(apiException: ApiException, showToast: Boolean) {
        when (apiException.type) {
            ApiError.TokenInvalid -> {
                TokenManager.invalidateToken()
            }

            ApiError.HttpError -> {
                if (showToast) {
                    ToastUtil.showNetworkError()
                }
            }

            ApiError.TimeOut -> {
                if (showToast) {
                    ToastUtil.showNetworkError()
                }
            }

            else -> {
                LogUtils.e(apiException.toString())
            }
        }
    }
}
