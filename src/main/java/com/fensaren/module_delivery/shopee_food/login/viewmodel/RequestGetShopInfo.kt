/*
 * Requests merchant info from the repository and converts it into an ApiResult: success-flagged
 * models and non-IBaseModel values become Success, while failed models and null become Error.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel

suspend fun ShopeeLoginViewModel.requestGetShopInfo(viewModel: ViewModel): ApiResult<ShopeeBaseModel<ShopeeMerchantInfoModel>> {
    val result = shopeeFoodRepository.getMerchantInfo()
    return when (result) {
        is IBaseModel -> {
            if (result.success()) {
                ApiResult.Success(result)
            } else {
                ApiResult.Error(ApiError.Unknown, result.errorMsg, result.resultCode, result)
            }
        }
        // A null response has no model code to report, so -1 is paired with a fixed message, and
        // the attached response is null.
        null -> {
            ApiResult.Error(ApiError.Unknown, "response is empty", -1, result)
        }
        else -> {
            ApiResult.Success(result)
        }
    }
}
