/*
 * Reports a completed Google Pay payment through notifyGooglePay on the state built from
 * stateFactory; failures are caught, printed and turned into an error BaseModel rather than
 * thrown.
 */
package com.fensaren.data.subscription.repository

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException
import state.StateFactory

suspend fun onPaySuccessErrorHandler(
    stateFactory: StateFactory,
    params: MutableMap<String, @JvmSuppressWildcards Any>
): BaseModel<Any> {
    return try {
        StateFactory.createState(stateFactory).notifyGooglePay(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Only an HTTP 401 invalidates the stored token; other errors just become the returned
        // model.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        val model = ApiException.fromThrowable(e).toResponse<Any>()
        model
    }
}
