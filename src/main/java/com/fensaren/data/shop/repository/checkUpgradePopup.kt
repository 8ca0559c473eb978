package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun ShopRepository.checkUpgradePopup(deviceType: String): BaseModel<UpgradePopupModel> {
    return try {
        // This reads through localStore, not shopApi, yet failures get the same 401 check and the
        // same error response.
        localStore.checkUpgradePopup(deviceType)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenState.shared.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
