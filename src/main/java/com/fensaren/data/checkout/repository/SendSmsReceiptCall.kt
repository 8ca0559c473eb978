/*
 * Sends an SMS receipt request built from an OrderSendSmsReceiptModel rather than a params map,
 * and returns an untyped BaseModel; failures are printed, an HTTP 401 invalidates the token, and
 * the error is converted into a BaseModel.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

class SendSmsReceiptCall(
    private val repository: CheckoutRepository,
    private val model: OrderSendSmsReceiptModel,
) {
    suspend fun call(): BaseModel<Any> {
        return try {
            repository.checkoutService.sendSmsReceipt(model)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            if (throwable is HttpException && throwable.code() == 401) {
                TokenManager.invalidateToken()
            }
            ApiException.fromThrowable(throwable).toResponse()
        }
    }
}
