/*
 * Error callback for the phone request: calling it routes the given ApiResult.Error, together with
 * the stored showToast choice, into the view model's handleError.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.ext.handleError
import com.fensaren.module_common.model.ApiResult

class RequestPhoneErrorHandler(
    private val viewModel: ViewModel,
    private val showToast: Boolean
) : (ApiResult.Error) -> Unit {
    override fun invoke(error: ApiResult.Error) {
        viewModel.handleError(showToast, error)
    }
}
