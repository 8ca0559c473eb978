package com.fensaren.data.crm.repository

import app.network2.TokenState
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getCrmUserOrderWithErrorHandling(shopId: String, userId: String): BaseModel<BaseListModel<CustomerOrderModel>> = try {
    this.crmApi.queryCustomerOrders(shopId, userId)
} catch (e: Throwable) {
    e.printStackTrace()

    // Only HTTP 401 invalidates the shared token; other statuses and non-HTTP errors are just
    // converted into the returned BaseModel.
    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenState.shared.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
