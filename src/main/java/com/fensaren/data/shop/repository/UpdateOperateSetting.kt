/*
 * Passes the parameters to shopApi.updateOperateSetting and returns its result, so callers receive
 * a BaseModel rather than an exception when the request fails.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun ShopRepository.updateOperateSetting(params: Map<String, Any>): BaseModel<Any> {
    try {
        return shopApi.updateOperateSetting(params)
    }catch (e: Throwable) {
        e.printStackTrace()
        if(e is HttpException)
            if(e.code()==401) {
                TokenManager.invalidateToken()
        }
        // The error is wrapped through ApiException after any 401 has invalidated the token.
        return ApiException.fromThrowable(e).toResponse<Any>()
    }
}
