package com.fensaren.data.shop.repository

import app.network2.TokenState
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

// Loads the e-invoice setting; on failure logs it, invalidates the token on 401 and returns the error as a response.
internal suspend fun ShopRepository.eInvoiceSettingOrError(shopId: String): BaseModel<EInvoiceSettingModel> {
    return try {
        val result = getShopApi().getEInvoiceSetting(shopId)
        result
    } catch (t: Throwable) {
        t.printStackTrace()
        // Only a Retrofit HttpException carries a status code; network or parsing failures keep
        // the token.
        if (t is HttpException && t.code() == 401) {
            TokenState.shared.invalidateToken()
        }

        // Every failure returns a BaseModel, so callers never see an exception.
        ApiException.Companion.from(t).toResponse()
    }
}
