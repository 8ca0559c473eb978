package com.fensaren.data.order.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.assignToEmployee(params: Map<String, Any>): BaseModel<Any> {
    return try {
        getOrderApi().assignOrderToEmployee(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        // A 401 HTTP status clears the shared token first, then the error is turned into a
        // response rather than thrown.
        if (error is HttpException && error.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
