/*
 * Updates the number of diners by forwarding the caller's map to orderApi, and returns a BaseModel
 * in every case by converting caught errors into responses.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/**
 * 更新用餐人数
 */
suspend fun OrderRepository.updateNumberOfDiners(params: Map<String, Any>): BaseModel<Any> = coroutineScope {
    try {
        // The map is sent as given, with no validation of the diner count here.
        orderApi.updateNumberOfDiners(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only a 401 invalidates the token.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
