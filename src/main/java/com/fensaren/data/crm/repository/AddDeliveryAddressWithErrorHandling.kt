package com.fensaren.data.crm.repository

import app.network2.TokenState
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Never throws: any failure from addDeliveryAddress, HTTP or otherwise, comes back as a BaseModel
 * built by ApiException.from.
 */
suspend fun CRMRepository.addDeliveryAddressWithErrorHandling(model: AddCustomerDeliveryAddress): BaseModel<Any> = try {
    this.crmApi.addDeliveryAddress(model)
} catch (e: Throwable) {
    e.printStackTrace()

    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenState.shared.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
