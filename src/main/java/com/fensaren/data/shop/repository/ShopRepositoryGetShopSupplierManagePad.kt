/*
 * Loads the supplier management record for one supplier id and returns it as a BaseModel, or an
 * error BaseModel when the request throws.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.getShopSupplierManagePad(supplierId: String): BaseModel<ShopSupplierManageModel> {
    return try {
        getShopApi().getSupplierManage(supplierId)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == 401) {
            TokenManager.invalidateToken()
        }
        // The caught throwable is mapped through ApiException into the returned response, so
        // nothing is rethrown to the caller.
        ApiException.from(throwable).toResponse()
    }
}
