/*
 * Lists top-up rules matching the parameter map through crmApi and returns the BaseModel list.
 * Errors are caught, printed, and returned as an ApiException-built BaseModel.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getTopUpRuleModelListWithErrorHandling(params: Map<String, Any?>): BaseModel<BaseListModel<TopUpRuleModel>> = try {
    this.crmApi.listTopUpRules(params)
} catch (e: Throwable) {
    e.printStackTrace()

    // An HTTP 401 also triggers TokenManager.invalidateToken first.
    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
