/*
 * Wraps a ViewModel as an error callback that passes each ApiResult.Error, with the showErrors
 * flag, to showRequestError.
 */
package com.fensaren.module_delivery.common.ext

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult

class ViewModelErrorHandler(@JvmField val viewModel: ViewModel, @JvmField val showErrors: Boolean) :
    (ApiResult.Error) -> Unit {
    fun onError(error: ApiResult.Error) {
        viewModel.showRequestError(showErrors, error)
    }

    /**
     * Lets the handler stand in for a function type, and delegates to onError so both entry points
     * act the same.
     */
    override fun invoke(error: ApiResult.Error) {
        onError(error)
    }
}
