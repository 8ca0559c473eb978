/*
 * Submits the validation code through the repository's verifyOtp and maps the response into an
 * ApiResult for the caller.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel

suspend fun ShopeeLoginViewModel.requestLoginWithValidateCode(viewModel: ViewModel, validateCode: String): ApiResult<ShopeeBaseModel<ShopeeValidateModel>> {
    val result = shopeeFoodRepository.verifyOtp(validateCode)
    return when (result) {
        is IBaseModel -> {
            // Only a model whose success() is true counts as Success; a model with success() false
            // yields Error(ApiError.Unknown, errorMsg, resultCode, model), so the server's own
            // code and message reach the caller.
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
