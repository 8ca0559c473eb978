/*
 * Wraps a ViewModel and a toast flag as a function over ApiResult.Error, passing each error to
 * viewModel.handleError together with that flag.
 */
package com.fensaren.module_common.ext

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult

/**
 * 网络工作流错误处理
 */
class RequestErrorHandler(
    private val viewModel: ViewModel,
    private val showToast: Boolean
) : (ApiResult.Error) -> Unit {

    override fun invoke(error: ApiResult.Error) {
        viewModel.handleError(showToast, error)
    }
}
