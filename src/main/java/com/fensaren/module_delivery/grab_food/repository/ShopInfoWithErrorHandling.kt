/*
 * Fetches shop information through the repository's API and returns a
 * VeltaLiaBaseModel<ShopInfoModel>. When offline or on any failure, the throwable is converted,
 * reported with showToast and turned into the response.
 */
package com.fensaren.module_delivery.grab_food.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.grab_food.net.VeltaLiaApiException
import com.fensaren.module_delivery.grab_food.request.base.VeltaLiaBaseModel
import app.veltalia.net.VeltaLiaErrorHandler
import http.ErrorFactory
import retrofit2.HttpException

/**
 * 店铺信息的错误处理包装方法
 */
suspend fun shopInfoWithErrorHandling(repository: VeltaLiaRepository, showToast: Boolean): VeltaLiaBaseModel<ShopInfoModel> {
    return try {
        if (!NetworkUtils.isConnected()) throw HttpException(ErrorFactory.create(-1, null))
        // The 200 code comes from this wrapper, not from the server. Only getShopInfo()'s result
        // is placed in data.
        VeltaLiaBaseModel(200, data = repository.veltaLiaApi.getShopInfo())
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        val exception = VeltaLiaApiException.fromThrowable(throwable)
        VeltaLiaErrorHandler.handleError(exception, showToast)
        exception.toResponse()
    }
}
