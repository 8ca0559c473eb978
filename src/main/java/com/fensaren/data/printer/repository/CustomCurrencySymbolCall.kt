/*
 * Loads the shop's currency symbol print setting by shopId. Any failure comes back as a BaseModel
 * built from the caught error rather than as an exception.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.customCurrencySymbolCall(shopId: String): BaseModel<CustomCurrencySymbolModel> {
    return try {
        printerApi.getCurrencySymbolPrintSetting(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // An HTTP 401 also invalidates the stored token.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
