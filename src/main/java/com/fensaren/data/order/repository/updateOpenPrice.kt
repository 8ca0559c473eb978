/*
 * Sends the caller's map unchanged to orderApi.updatePosDishesItems, and returns a BaseModel in
 * every case by converting caught errors into responses.
 */
package com.fensaren.data.order.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.coroutineScope
import retrofit2.HttpException

/**
 * 更新开放价格
 */
suspend fun OrderRepository.updateOpenPrice(params: Map<String, Any>): BaseModel<Any> = coroutineScope {
    try {
        // The params are not checked here, so required keys come from the caller.
        orderApi.updatePosDishesItems(params)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Only a 401 invalidates the token.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
