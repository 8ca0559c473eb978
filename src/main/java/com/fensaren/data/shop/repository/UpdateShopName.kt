package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun ShopRepository.updateShopName(params: Map<String, Any>): BaseModel<ShopModel> {
    try {
        val res = shopApi.updateShopBaseInfo(params)
        return res
    }catch (e: Throwable) {
        e.printStackTrace()
        if(e is HttpException)
            if(e.code()==401) {
                TokenState.shared.invalidateToken()
        }
        // The error response keeps the ShopModel type, so callers handle success and failure
        // through one BaseModel result.
        return ApiException.fromThrowable(e).toResponse<ShopModel>()
    }
}
