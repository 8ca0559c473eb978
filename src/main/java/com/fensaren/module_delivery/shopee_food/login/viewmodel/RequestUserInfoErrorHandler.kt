/*
 * Wraps viewModel.handleError as a callback on ApiResult.Error, with the showToast flag fixed at
 * construction.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import androidx.lifecycle.ViewModel

import com.fensaren.module_common.ext.handleError

import com.fensaren.module_common.model.ApiResult

class RequestUserInfoErrorHandler(private val viewModel: ViewModel, private val showToast: Boolean): (ApiResult.Error) -> Unit{
    override fun invoke(error: ApiResult.Error) {
        viewModel.handleError(showToast, error)
    }
}
