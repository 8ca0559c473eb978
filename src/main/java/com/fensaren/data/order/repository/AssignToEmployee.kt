/*
 * Sends an employee-assignment request with caller-built parameters through the order API and
 * returns its BaseModel; other failures are logged, a 401 also invalidates the token, and the
 * error is returned as a response.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.assignToEmployee(params: Map<String, Any>): BaseModel<Any> {
    return try {
        getOrderApi().assignOrderToEmployee(params)
    } catch (error: Throwable) {
        // Rethrown so that cancellation stops the coroutine instead of becoming a response.
        if (error is CancellationException) throw error
        error.printStackTrace()
        if (error is HttpException && error.code() == 401) {
            TokenManager.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
