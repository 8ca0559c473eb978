package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.veltalia.net.VeltaLiaErrorHandler
import http.ErrorFactory
import retrofit2.HttpException

/**
 * 準備中和準備完了訂單列表的錯誤處理包裝方法
 */
suspend fun prepareAndReadyListWithErrorHandling(repository: VeltaLiaRepository, showToast: Boolean, pageIndex: Int, pageSize: Int): VeltaLiaBaseModel<String> {
    return try {
        // If NetworkUtils.isConnected() is false, the API is never called. The -1 HttpException only routes
        // that case through the same catch path as real failures.
        if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
        // The remaining request parameters keep their defaults
        VeltaLiaBaseModel(200, data = repository.veltaLiaApi.getPrepareAndReadyList(pageIndex, pageSize))
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val exception = VeltaLiaApiException.fromThrowable(throwable)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        // Every caught failure comes back as this model, not as a thrown exception.
        exception.toResponse()
    }
}
