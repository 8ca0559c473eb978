/*
 * Fetches the call-service entry settings for one shop as a BaseModel of
 * CallServiceEntrySettingModel; network and HTTP failures are caught and rebuilt through
 * ApiException.
 */
package com.fensaren.data.manage.repository

import callservice.CalculatorHelper
import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.manage.model.CallServiceEntrySettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun getCallServiceEntryConfigApiErrorHandler(repository: CalculatorHelper, shopId: String): BaseModel<CallServiceEntrySettingModel> {
    return try {
        CalculatorHelper.getFenveTixApi(repository).getCallServiceSettings(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only a 401 status touches TokenManager; other codes and non-HTTP errors go straight to
        // conversion.
        if (e is HttpException && e.code() == 401) { TokenManager.invalidateToken() }
        ApiException.from(e).toResponse()
    }
}
