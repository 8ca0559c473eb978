/*
 * Wraps the login API call so that failures come back as a VeltaLiaBaseModel instead of escaping
 * to the caller. Connectivity is checked first, and a successful call is wrapped with code 200.
 * Any throwable is converted to VeltaLiaApiException, passed to VeltaLiaErrorHandler together with
 * showToast, and then turned into the returned response.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.login.model.LoginModel
import app.veltalia.net.VeltaLiaErrorHandler
import http.ErrorFactory
import retrofit2.HttpException

/**
 * 登录方法的错误处理包装
 */
suspend fun loginWithErrorHandling(
    repository: VeltaLiaRepository,
    showToast: Boolean,
    map: Map<String, Any>
): VeltaLiaBaseModel<LoginModel> {
    return try {
        if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
        // The map is forwarded to login() as given, and the 200 code is set by this wrapper rather
        // than read from the reply.
        VeltaLiaBaseModel(200, data = repository.veltaLiaApi.login(map))
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val exception = VeltaLiaApiException.fromThrowable(throwable)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        exception.toResponse()
    }
}
