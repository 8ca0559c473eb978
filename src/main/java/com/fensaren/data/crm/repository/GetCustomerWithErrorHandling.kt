package com.fensaren.data.crm.repository

import app.network2.TokenState
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getCustomerWithErrorHandling(queryParams: Map<String, Any?>): BaseModel<BaseListModel<CustomerModel>> = try {
    this.crmApi.listCustomers(queryParams)
} catch (e: Throwable) {
    e.printStackTrace()

    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenState.shared.invalidateToken()
    }

    // Runs after any 401 token invalidation, so a caller handling this error response already
    // finds the shared token invalidated.
    ApiException.from(e).toResponse()
}
