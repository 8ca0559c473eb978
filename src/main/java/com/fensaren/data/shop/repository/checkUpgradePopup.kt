/*
 * Asks the local store for upgrade-popup data for a device type and the saved shop's ids, and
 * returns an error BaseModel instead of throwing.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.checkUpgradePopup(deviceType: String): BaseModel<UpgradePopupModel> {
    return try {
        val shop = getShopInfoFromLocal()
        // If no shop is saved locally, empty strings are sent for both ids instead of failing.
        localStore.checkUpgradePopup(deviceType, shop?.shopId.orEmpty(), shop?.supplierId.orEmpty())
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
