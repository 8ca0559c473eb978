/*
 * Turns the repository's OTP login response into an ApiResult. A response implementing IBaseModel
 * succeeds or fails by its own success flag, carrying its error message and result code on
 * failure; a null response becomes an error; any other response is returned as success.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel

suspend fun ShopeeLoginViewModel.validateLoginResult(otpToken: String): ApiResult<ShopeeBaseModel<LoginUserNonceModel>> =
    shopeeFoodRepository.loginOtp(otpToken).let {
        if (it is IBaseModel) {
            if (it.success()) {
                ApiResult.Success(it)
            } else {
                ApiResult.Error(ApiError.Unknown, it.errorMsg, it.resultCode, it)
            }
        } else if (it == null) {
            // With no response there is no server code, so -1 is used as the result code.
            ApiResult.Error(ApiError.Unknown, "response is empty", -1, it)
        } else {
            ApiResult.Success(it)
        }
    }
