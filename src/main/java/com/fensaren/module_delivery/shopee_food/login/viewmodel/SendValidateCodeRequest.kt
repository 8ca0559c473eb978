/*
 * Asks the repository to send an OTP over the given channel to the model's phone with its
 * av_token, then maps the reply to an ApiResult. A failed IBaseModel becomes an Error carrying its
 * message, code and the reply. A null reply becomes an Error with code -1 and no data, and any
 * other reply is Success.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel

class SendValidateCodeRequest(private val viewModel: ViewModel, private val shopeeLoginViewModel: ShopeeLoginViewModel, private val channel: Int, private val model: LoginUserNonceModel) {
    suspend fun invoke(): ApiResult<ShopeeBaseModel<ShopeePhoneModel>> {
        val response = shopeeLoginViewModel.shopeeFoodRepository.sendOtp(channel, model.phone, model.av_token)
        return if (response is IBaseModel) {
            if (response.success()) {
                ApiResult.Success(response)
            } else {
                // Keeping the reply as data lets a caller read the server's own error model
                // instead of building an empty one.
                ApiResult.Error(ApiError.Unknown, response.errorMsg, errorCode = response.resultCode, data = response)
            }
        } else if (response == null) {
            ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = response)
        } else {
            ApiResult.Success(response)
        }
    }
}
