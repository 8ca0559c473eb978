/*
 * Asks the table API to generate a table code from the caller's params. On failure it prints the
 * error, clears the token on a 401, and returns ApiException's response instead of throwing.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Generate table code.
 */
suspend fun TableRepository.generateTableCode(params: Map<String, Any>): BaseModel<GenerateTableCodeModel> {
    return try {
        this.getTableApi().generateTableCode(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        // The error response keeps the GenerateTableCodeModel type, so callers inspect the
        // returned BaseModel rather than catching exceptions.
        ApiException.from(e).toResponse()
    }
}
