package com.fensaren.module_common.ext

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult

/**
 * Sends a request and transforms the response into an ApiResult.
 *
 * @param api Suspend block that sends an HTTP request and returns the response value.
 * @return ApiResult
 */
suspend fun ViewModel.requestApiResult(api: suspend () -> Any?): ApiResult<Any?> = toApiResult(api())
