package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.orderBillRefund(params: Map<String, Any>): BaseModel<BillRefundResultModel> {
    return try {
        getOrderApi().orderBillRefund(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        // Only an HTTP 401 clears the token. Network or parsing failures still become a response
        // without touching it.
        if (error is HttpException && error.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
