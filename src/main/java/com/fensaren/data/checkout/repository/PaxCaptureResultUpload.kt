/*
 * Uploads a capture result using params the caller builds, returning the service response; on any
 * failure it logs it, invalidates the token on HTTP 401, and returns the converted ApiException.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun CheckoutRepository.paxCaptureResultUpload(
    params: Map<String, Any>,
): BaseModel<Any> = kotlin.runCatching {
    checkoutService.paxCaptureResultUpload(params)
}.onFailure {
    it.printStackTrace()
    if (it is HttpException && it.code() == 401) {
        TokenManager.invalidateToken()
    }
}.getOrElse { ApiException.from(it).toResponse() }
