/*
 * Calls createPayment on the state built from stateFactory and never lets an exception escape: any
 * failure is printed and returned as an error BaseModel from ApiException.fromThrowable.
 */
package com.fensaren.data.subscription.repository

import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.HttpException
import state.StateFactory

suspend fun onCreatePayErrorHandler(
    stateFactory: StateFactory,
    params: MutableMap<String, @JvmSuppressWildcards Any>
): BaseModel<SubscriptionOrderModel> {
    return try {
        StateFactory.createState(stateFactory).createPayment(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // A 401 response also invalidates the token held by TokenManager before the error model is
        // built.
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        val model = ApiException.fromThrowable(e).toResponse<SubscriptionOrderModel>()
        model
    }
}
