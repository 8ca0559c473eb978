/*
 * Calls the repository's login with the login model's post_data and maps the reply to an
 * ApiResult. An IBaseModel reply becomes Success or Error by its success() flag, with the error
 * keeping its message, code and the reply itself. A null reply becomes an Error with code -1, and
 * any other reply is Success.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel

class RequestUserInfoRequest(private val viewModel: ViewModel, private val shopeeLoginViewModel: ShopeeLoginViewModel, private val model: LoginSuccessModel) {

    suspend fun invoke(): ApiResult<ShopeeBaseModel<LoginUserNonceModel>> {
        val response = shopeeLoginViewModel.shopeeFoodRepository.login(model.post_data)
        return if (response is IBaseModel) {
            if (response.success()) {
                ApiResult.Success(response)
            } else {
                ApiResult.Error(ApiError.Unknown, response.errorMsg, errorCode = response.resultCode, data = response)
            }
        } else if (response == null) {
            // Data is null here, so a caller needing a model from this error has to build one
            // itself.
            ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = response)
        } else {
            ApiResult.Success(response)
        }
    }
}
