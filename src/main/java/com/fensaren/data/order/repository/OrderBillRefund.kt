/*
 * Posts a bill refund with caller-supplied parameters and returns the BillRefundResultModel
 * response. On any thrown error it logs the error, invalidates the token for a 401 and returns the
 * response built by ApiException.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun OrderRepository.orderBillRefund(params: Map<String, Any>): BaseModel<BillRefundResultModel> {
    return try {
        getOrderApi().refundBill(params)
    } catch (error: Throwable) {
        error.printStackTrace()
        if (error is HttpException && error.code() == 401) {
            TokenManager.invalidateToken()
        }
        val exception = ApiException.from(error)
        exception.toResponse()
    }
}
