/*
 * Sends a batch request to move dishes to another table through the repository's order API. Any
 * thrown failure becomes a BaseModel, so callers never see an exception.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun batchMoveDishToOtherTable(
    repository: OrderRepository,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<Any> {
    return try {
        // The params map goes to the API unchanged, and no keys are checked here.
        repository.orderApi.batchMoveDishes(params = params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
