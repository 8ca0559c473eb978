package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

// Loads the shop detail; on failure logs it, invalidates the token on 401 and returns the error as a response.
internal suspend fun ShopRepository.shopDetailByIdOrError(params: Map<String?, String?>): BaseModel<ShopsItemModel> {
    return try {
        // The params map goes out as given; null keys or values are not filtered here.
        @Suppress("UNCHECKED_CAST")
        val result = getShopApi().queryShopsItemDetail(params as Map<String, Any>)
        result
    } catch (t: Throwable) {
        t.printStackTrace()
        // Only a Retrofit HttpException carries a status code; other failures keep the token.
        if (t is HttpException && t.code() == 401) {
            TokenManager.invalidateToken()
        }

        ApiException.Companion.from(t).toResponse()
    }
}
