package com.fensaren.data.crm.repository

import app.network2.TokenState
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Never throws: any failure listing tag options, including network errors, is returned as a
 * BaseModel from ApiException.from.
 */
suspend fun CRMRepository.getTagListWithErrorHandling(params: Map<String, Any?>): BaseModel<BaseListModel<CustomerTagModel>> = try {
    this.crmApi.listCustomerTagOptions(params)
} catch (e: Throwable) {
    e.printStackTrace()

    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenState.shared.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
