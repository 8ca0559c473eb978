package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun ShopRepository.updateOperateSetting(params: Map<String, Any>): BaseModel<Any?> {
    try {
        val res = shopApi.updateOperateSetting(params)
        return res
    }catch (e: Throwable) {
        e.printStackTrace()
        if(e is HttpException)
            // A 401 invalidates the shared token first; the caller still gets the error response,
            // with no retry here.
            if(e.code()==401) {
                TokenState.shared.invalidateToken()
        }
        return ApiException.fromThrowable(e).toResponse<Any?>()
    }
}
