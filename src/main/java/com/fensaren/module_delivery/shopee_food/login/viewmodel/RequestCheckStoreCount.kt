/*
 * Fetches the shop list through the login view model's repository and folds the raw response into
 * an ApiResult, so callers branch on Success or Error.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel

suspend fun ShopeeLoginViewModel.requestCheckStoreCount(viewModel: ViewModel): ApiResult<ShopeeBaseModel<ShopeeShopModel>> {
    val result = shopeeFoodRepository.getShopList()
    return when (result) {
        is IBaseModel -> {
            // A model that reports success is wrapped whole; otherwise its errorMsg and resultCode
            // become the Error's message and code, with the model attached.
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
