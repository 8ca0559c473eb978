/*
 * Loads customer tag options for the given parameters through crmApi. A thrown error does not
 * escape; it is printed and converted into an error BaseModel, with a 401 also invalidating the
 * token.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getTagListWithErrorHandling(params: Map<String, Any?>): BaseModel<BaseListModel<CustomerTagModel>> = try {
    this.crmApi.listCustomerTagOptions(params)
} catch (e: Throwable) {
    e.printStackTrace()

    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }

    // The converted response stands in for the API result.
    ApiException.from(e).toResponse()
}
