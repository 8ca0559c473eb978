/*
 * Sends a scanned QR code and a table ID to the table API's queryTableCode under the keys code and
 * table_id, and returns the resulting TableCodeModel response.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Query table scan result.
 */
suspend fun TableRepository.queryTableScanResult(qrCode: String, tableId: String): BaseModel<TableCodeModel> {
    return try {
        val result = this.getTableApi().queryTableCode(
            mapOf(
                "code" to qrCode,
                "table_id" to tableId,
            )
        )
        // The result is held in a val only so it can be returned. Errors go to the catch below,
        // which prints them, invalidates the token on a 401 and returns ApiException's response.
        result
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
