package com.fensaren.data.crm.repository

import app.network2.TokenState
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.getTopUpRuleModelListWithErrorHandling(params: Map<String, Any?>): BaseModel<BaseListModel<TopUpRuleModel>> = try {
    this.crmApi.listTopUpRules(params)
} catch (e: Throwable) {
    e.printStackTrace()

    // A 401 from listTopUpRules means the token was rejected, so the shared token is invalidated
    // before the error is returned.
    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenState.shared.invalidateToken()
    }

    ApiException.from(e).toResponse()
}
