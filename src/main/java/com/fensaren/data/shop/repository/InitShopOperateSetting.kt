package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Never throws: any Throwable from the call is returned as an error BaseModel the caller must
 * check.
 */
internal suspend fun ShopRepository.initShopOperateSetting(params: Map<String, Any>): BaseModel<Any?> {
    try {
        val res = shopApi.initOperateSetting(params)
        return res
    }catch (e: Throwable) {
        e.printStackTrace()
        if(e is HttpException)
            if(e.code()==401) {
                TokenState.shared.invalidateToken()
        }
        return ApiException.fromThrowable(e).toResponse<Any?>()
    }
}
