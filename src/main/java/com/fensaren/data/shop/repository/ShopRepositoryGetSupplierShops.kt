/*
 * Lists the shops linked to one supplier id. Any exception is caught and turned into an error
 * BaseModel of the same type.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getSupplierShops(supplierId: String): BaseModel<SupplierShopsModel> {
    return try {
        getShopApi().getSupplierShops(supplierId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        // Status 401 invalidates the token, and the error result is still returned afterward.
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(throwable).toResponse()
    }
}
