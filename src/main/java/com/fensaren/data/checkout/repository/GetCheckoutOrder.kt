/*
 * Fetches checkout order details using params the caller builds; any thrown failure is logged and
 * turned into a BaseModel via ApiException instead of being rethrown.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException

internal suspend fun CheckoutRepository.getCheckoutOrder(
    params: Map<String, Any>,
): BaseModel<CheckoutOrderDetailModel> = kotlin.runCatching {
    checkoutService.getCheckoutOrder(params)
}.onFailure {
    it.printStackTrace()
    // Only an HTTP 401 clears the token; other failures skip straight to the conversion.
    if (it is HttpException && it.code() == 401) {
        TokenManager.invalidateToken()
    }
}.getOrElse { ApiException.from(it).toResponse() }
