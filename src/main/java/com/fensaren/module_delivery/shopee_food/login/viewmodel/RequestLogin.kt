/*
 * Logs in by passing account and password to the repository's queryEncryptedPassword, then maps
 * the BaseModel reply to an ApiResult with the same three-way check as the other request functions
 * here.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel

suspend fun ShopeeLoginViewModel.requestLogin(
    viewModel: ViewModel,
    account: String,
    password: String
): ApiResult<BaseModel<LoginSuccessModel>> {
    val result = shopeeFoodRepository.queryEncryptedPassword(account, password)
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
            // Any non-null result that does not implement IBaseModel has no success flag to test,
            // so it is returned as Success unchecked.
            ApiResult.Success(result)
        }
    }
}
