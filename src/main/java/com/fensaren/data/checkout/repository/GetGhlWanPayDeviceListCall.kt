/*
 * Requests the list of pay devices for a shop, platform and method from the repository's pay
 * device API rather than its checkout service; errors are logged, a 401 invalidates the token, and
 * the error is returned as a BaseModel.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class GetGhlWanPayDeviceListCall(
    private val repository: CheckoutRepository,
    private val shopId: String,
    private val platform: String,
    private val method: String,
) {
    suspend fun call(): BaseModel<PayDeviceListModel> {
        return try {
            // All three arguments are Strings passed by position, so their order must match
            // getWanPayDeviceList's parameters.
            repository.payDeviceApi.getWanPayDeviceList(
               shopId, platform, method
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // The 401 check runs before conversion, so the token is invalidated even though the
            // caller gets a normal return value.
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
