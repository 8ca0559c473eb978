/*
 * Loads the receipt template for a shop by shopId. Any thrown error is logged and returned as a
 * BaseModel instead of propagating.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.receiptTemplateCall(shopId: String): BaseModel<ReceiptTemplateModel> {
    return try {
        printerApi.getReceiptTemplate(shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 from Retrofit's HttpException clears the token, and other failures leave it alone.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
