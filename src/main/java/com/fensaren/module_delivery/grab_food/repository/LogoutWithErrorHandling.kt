/*
 * Wraps the argument-less logout API call in the same offline-check, wrap-with-200,
 * catch-and-convert pattern as login. Any throwable becomes a VeltaLiaApiException that is
 * reported through VeltaLiaErrorHandler with the caller's showToast flag. The caller gets a
 * VeltaLiaBaseModel<LoginModel> in both the success and the failure case.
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
 * 登出方法的错误处理包装
 */
suspend fun logoutWithErrorHandling(repository: VeltaLiaRepository, showToast: Boolean): VeltaLiaBaseModel<LoginModel> {
    return try {
        // When NetworkUtils.isConnected() is false, logout() is never called and the -1 error goes to the
        // catch.
        if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
        VeltaLiaBaseModel(200, data = repository.veltaLiaApi.logout())
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val exception = VeltaLiaApiException.fromThrowable(throwable)
        // Reporting happens before toResponse(), so the handler and the returned response are both
        // built from the same converted exception object.
        VeltaLiaErrorHandler.handleError(exception, showToast)
        exception.toResponse()
    }
}
