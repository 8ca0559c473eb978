/*
 * Maps a VeltaLiaApiException to one reaction: HTTP and timeout errors show a network toast only
 * when showNetworkError is true, an invalid token marks ValidityState invalid, and any other type
 * is only logged.
 */
package app.veltalia.net

import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import app.common.util.ToastUtil
import validity.ValidityState

object VeltaLiaErrorHandler {
fun handleError(apiException: VeltaLiaApiException, showNetworkError: Boolean): Unit {
    when (apiException.type) {
        ApiError.HttpError -> if (showNetworkError) {
            ToastUtil.showNetworkError()
        }
        ApiError.TokenInvalid -> ValidityState.setInvalid()
        ApiError.TimeOut -> if (showNetworkError) {
            ToastUtil.showNetworkError()
        }
        else -> LogUtils.e(apiException.toString())
    }
}
}
