/*
 * Calls the repository's logout and reports the outcome as an ApiResult with an untyped Any?
 * payload, using the same success, failure and null handling as the other request functions.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel

/**
 * Suspends while the repository call runs, so it must be called from a coroutine; a null reply
 * becomes an Error with code -1.
 */
suspend fun ShopeeLoginViewModel.requestLogout(viewModel: ViewModel): ApiResult<ShopeeBaseModel<Any?>> {
    val result = shopeeFoodRepository.logout()
    return when (result) {
        is IBaseModel -> {
            if (result.success()) {
                ApiResult.Success(result)
            } else {
                ApiResult.Error(ApiError.Unknown, result.errorMsg, result.resultCode, result)
            }
        }
        null -> {
            ApiResult.Error(ApiError.Unknown, "response is empty", -1, result)
        }
        else -> {
            ApiResult.Success(result)
        }
    }
}
