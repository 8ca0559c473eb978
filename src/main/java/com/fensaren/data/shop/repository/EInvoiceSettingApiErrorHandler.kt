package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

// Loads the e-invoice setting; on failure logs it, invalidates the token on 401 and returns the error as a response.
internal suspend fun ShopRepository.eInvoiceSettingOrError(shopId: String): BaseModel<EInvoiceSettingModel> {
    return try {
        getShopApi().getEInvoiceSetting(shopId)
    } catch (t: Throwable) {
        t.printStackTrace()
        // Only a Retrofit HttpException carries a status code; network or parsing failures keep
        // the token.
        if (t is HttpException && t.code() == 401) {
            TokenManager.invalidateToken()
        }

        // Every failure returns a BaseModel, so callers never see an exception.
        ApiException.Companion.from(t).toResponse()
    }
}
