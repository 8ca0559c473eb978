/*
 * Fetches one user's orders for a shop from crmApi. Any Throwable, whether a network or HTTP
 * error, is caught, printed, and turned into an error BaseModel, so callers always receive a
 * response object.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getCrmUserOrderWithErrorHandling(shopId: String, userId: String): BaseModel<BaseListModel<CustomerOrderModel>> = try {
    this.crmApi.queryCustomerOrders(shopId, userId)
} catch (e: Throwable) {
    e.printStackTrace()

    // A 401 calls TokenManager before the error response is built.
    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
