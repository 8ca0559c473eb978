/*
 * Fetches OTP settings for the nonce model's phone and av_token and turns the reply into an
 * ApiResult inside viewModel.safeRequest. An error is passed to handleError with true as its first
 * argument. Either the error's data or, when it has none, an empty model built by reflection and
 * filled with the error code and message becomes the phone model. A successful phone model with a
 * non-empty channel list leads to viewModel.sendValidateCode with its first channel, and an
 * unsuccessful one sets loadState to Error.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.ext.handleError
import app.ext.safeRequest

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel

class RequestPhoneCoroutine(private val viewModel: ShopeeLoginViewModel, private val nonceModel: LoginUserNonceModel) {
    suspend fun invoke() {
        // Run only on the error branch below, before any fallback model is built.
        val errorHandler: (ApiResult.Error) -> Unit = {
            viewModel.handleError(true, it)
        }
        val result: ApiResult<ShopeeBaseModel<ShopeePhoneModel>> = viewModel.safeRequest {
            val response = viewModel.shopeeFoodRepository.getOtpSettings(nonceModel.phone, nonceModel.av_token, 50001)
            if (response is IBaseModel) {
                if (response.success()) {
                    ApiResult.Success(response)
                } else {
                    ApiResult.Error(ApiError.Unknown, response.errorMsg, errorCode = response.resultCode, data = response)
                }
            } else if (response == null) {
                // A null reply becomes an Error with code -1 whose data is null, which sends the
                // code down the reflective fallback path below.
                ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = response)
            } else {
                ApiResult.Success(response)
            }
        }

        val phoneModel: ShopeeBaseModel<ShopeePhoneModel> = if (result is ApiResult.Error) {
            errorHandler(result)
            // With no data there is no model to check, so one is built to keep the success check
            // below working on a real object.
            if (result.data == null) {
                // build an empty error model through its no-argument or all-optional constructor
                val constructor = ShopeeBaseModel::class.constructors.firstOrNull { constructor ->
                    constructor.parameters.isEmpty() || constructor.parameters.all { it.isOptional }
                } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                // callBy with an empty map lets every optional parameter take its default; a
                // required parameter would make this call throw, hence the filter above.
                val errorModel = constructor.callBy(emptyMap())
                if (errorModel is IBaseModel) {
                    // Copying the code and message makes the empty model describe the failure; for
                    // a null reply the code is -1.
                    errorModel.resultCode = result.errorCode
                    errorModel.errorMsg = result.errorMsg
                }
                errorModel as ShopeeBaseModel<ShopeePhoneModel>
            } else {
                result.data as ShopeeBaseModel<ShopeePhoneModel>
            }
        } else {
            (result as ApiResult.Success<ShopeeBaseModel<ShopeePhoneModel>>).data
        }

        if (phoneModel.success()) {
            //发送验证码
            phoneModel.data?.available_channel_list?.takeIf {
                it.isNotEmpty()
            }?.let {
                viewModel.sendValidateCode(it[0], nonceModel)
            }
        } else {
            viewModel.loadState = LoadState.Error
        }
    }
}
