package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

// Loads the online order entry config; on failure logs it, invalidates the token on 401 and returns the error as a response.
internal suspend fun ShopRepository.onlineOrderEntryConfigOrError(shopId: String): BaseModel<OnlineOrderEntryConfigModel> {
    return try {
        // Unlike the sibling loaders, the shop id is sent inside a map under the key shop_id.
        getShopApi().queryOnlineOrderEntryConfig(mapOf("shop_id" to shopId))
    } catch (t: Throwable) {
        t.printStackTrace()
        // Only a Retrofit HttpException carries a status code; other failures keep the token.
        if (t is HttpException && t.code() == 401) {
            TokenManager.invalidateToken()
        }

        ApiException.Companion.from(t).toResponse()
    }
}
