/*
 * Saves a split bill by sending the caller's params to the checkout service and returns a
 * BaseModel of BillSplitResultModel; thrown errors are printed, a 401 also invalidates the token,
 * and the error is converted to a BaseModel.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class SaveSplitBillCall(
    private val repository: CheckoutRepository,
    private val params: Map<String, Any>,
) {
    suspend fun call(): BaseModel<BillSplitResultModel> {
        return try {
            repository.checkoutService.saveSplitBill(params)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
