/*
 * Reads the shop's open status through the repository's API and returns it as a
 * VeltaLiaBaseModel<ShopStatusModel>. A successful call is wrapped with code 200. A thrown error
 * is instead converted by VeltaLiaApiException.fromThrowable, reported with showToast, and
 * returned as a response.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import app.veltalia.net.VeltaLiaErrorHandler
import http.ErrorFactory
import retrofit2.HttpException

/**
 * 获取店铺营业状态的错误处理包装方法
 */
suspend fun shopOpenStatusWithErrorHandling(repository: VeltaLiaRepository, showToast: Boolean): VeltaLiaBaseModel<ShopStatusModel> {
    return try {
        // getOpenStatus() is skipped entirely when NetworkUtils.isConnected() is false, and control jumps to
        // the catch below.
        if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
        VeltaLiaBaseModel(200, data = repository.veltaLiaApi.getOpenStatus())
    } catch (throwable: Throwable) {
        // Catching Throwable sends both the offline exception and anything thrown by
        // getOpenStatus() down this single reporting path.
        throwable.printStackTrace()
        val exception = VeltaLiaApiException.fromThrowable(throwable)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        exception.toResponse()
    }
}
