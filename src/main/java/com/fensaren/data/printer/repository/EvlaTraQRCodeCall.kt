/*
 * Asks printerApi to print a QR code on a cloud printer by packing the three arguments into one
 * request map. Errors come back as a BaseModel instead of being thrown.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

internal suspend fun PrinterRepository.evlaTraQRCodeCall(
    shopId: String,
    qrCodeUrl: String,
    printerId: String
): BaseModel<Any> {
    return try {
        printerApi.printCloudQrCode(
            mapOf(
                "shop_id" to shopId,
                "qr_code_url" to qrCodeUrl,
                "id" to printerId,
            )
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
