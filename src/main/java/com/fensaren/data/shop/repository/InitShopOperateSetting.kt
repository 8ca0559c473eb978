/*
 * Sends the parameters to shopApi.initOperateSetting and returns its reply; any thrown error
 * becomes an error BaseModel instead of propagating.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun ShopRepository.initShopOperateSetting(params: Map<String, Any>): BaseModel<Any> {
    try {
        return shopApi.initOperateSetting(params)
    }catch (e: Throwable) {
        e.printStackTrace()
        if(e is HttpException)
            // Only an HTTP 401 invalidates the token; other failures leave it untouched.
            if(e.code()==401) {
                TokenManager.invalidateToken()
        }
        return ApiException.fromThrowable(e).toResponse<Any>()
    }
}
