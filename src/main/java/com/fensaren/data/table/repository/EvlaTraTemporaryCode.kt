/*
 * Forwards params to the table API's evlaTraTemporaryCode and returns its BaseModel. Any thrown
 * error becomes an error BaseModel instead of propagating to the caller.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

/**
 * Cloud print temporary code.
 */
suspend fun TableRepository.evlaTraTemporaryCode(params: Map<String, Any>): BaseModel<Any> {
    return try {
        this.getTableApi().evlaTraTemporaryCode(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only a 401 reply clears the token in TokenManager; every other failure leaves the token
        // as it is.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
