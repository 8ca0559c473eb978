/*
 * Sends the parameters to shopApi.updateShopBaseInfo and returns the resulting BaseModel of
 * ShopModel; failures yield an error BaseModel of the same type.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun ShopRepository.updateShopName(params: Map<String, Any>): BaseModel<ShopModel> {
    try {
        return shopApi.updateShopBaseInfo(params)
    }catch (e: Throwable) {
        // The stack trace is printed for every caught Throwable, including failures that are not
        // HTTP errors.
        e.printStackTrace()
        if(e is HttpException)
            if(e.code()==401) {
                TokenManager.invalidateToken()
        }
        return ApiException.fromThrowable(e).toResponse<ShopModel>()
    }
}
